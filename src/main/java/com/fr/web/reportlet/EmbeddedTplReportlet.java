/*
 * Serves a report template packaged as a classpath resource, under a display policy fixed at
 * construction. The constructor replaces a policy that is not license-supported with the page
 * policy. createSessionIDInfor merges this reportlet's parameter map into the session parameters,
 * and createReport reads the template at tplPath into a new WorkBook on each call.
 */
package com.fr.web.reportlet;

import com.fr.general.FRLogManager;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class EmbeddedTplReportlet extends FixedPolicyReportlet {
    private String tplPath;
    private Map parameterMap;

    public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy wp) {
        this(tplPath, wp, new HashMap());
    }

    public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy wp,
                                Map parameterMap) {
        // wp must not be null, since checkPolicyHasRegistered calls isLicSupported on it.
        super(checkPolicyHasRegistered(wp));

        this.tplPath = tplPath;
        this.parameterMap = parameterMap;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req,
                                                      String sessionID,
                                                      Map originParameterMap)
        throws WebletException {
        // putAll lets this reportlet's values override request parameters that have the same name.
        originParameterMap.putAll(getParameterMap());

        return super.createSessionIDInfor(req, sessionID, originParameterMap);
    }

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        WorkBook tpl = null;

        try {
            // The Class is loaded once and cached in the static field. getResourceAsStream
            // resolves a relative tplPath against that class's package, and a path with a leading
            // slash against the classpath root.
            InputStream is = (embeddedTplReportletClass == null ? (embeddedTplReportletClass = EmbeddedTplReportlet.loadClass("com.fr.web.reportlet.EmbeddedTplReportlet")) : embeddedTplReportletClass).getResourceAsStream(tplPath);

            FRLogManager.declareResourceReadStart(tplPath);


			// Read errors are repacked by FRLogManager, the finally block always ends the read
			// declaration opened above, and the outer catch wraps every failure in a
			// WebletException.
			try {
				tpl = new WorkBook();
				tpl.readStream(is);
				is.close();
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }

        return tpl;
    }

    /**
     * 设置并入会话参数的参数集
     * @param parameterMap Map
     */
    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * 并入会话参数的参数集
     * @return Map
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    private static ShowWorkBookPolicy checkPolicyHasRegistered(ShowWorkBookPolicy policy) {
        return policy.isLicSupported() ? policy : new ShowWorkBookPolicy.Policy4Page();
    }

	static Class embeddedTplReportletClass;

	/**
	 * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the original
	 * exception as its cause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}
}
