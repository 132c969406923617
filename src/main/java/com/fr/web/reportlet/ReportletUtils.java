package com.fr.web.reportlet;

import com.fr.stable.web.Weblet;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.weblet.EmbeddedTplFormlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the weblets of the templates that the program itself ships in its classpath (dialogs,
 * management pages).
 */
public class ReportletUtils {

	private ReportletUtils() {
	}

	public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy) {
		// Starts the reportlet with an empty parameter map.
		return createEmbeddedReportlet(tplPath, policy, new HashMap());
	}

	/**
	 * The report of the template, shown with the policy; the parameters go into each of its
	 * sessions.
	 */
	public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy, Map parameterMap) {
		// A null map becomes a new empty one, so this reportlet is never given null parameters.
		return new EmbeddedTplReportlet(tplPath, policy, parameterMap == null ? new HashMap() : parameterMap);
	}

	public static Weblet createEmbeddedFormlet(String tplPath) {
		return new EmbeddedTplFormlet(tplPath);
	}

	public static Weblet createEmbeddedFormlet(String tplPath, Map parameterMap) {
		// Unlike createEmbeddedReportlet, this passes the map on unchanged, including null.
		return new EmbeddedTplFormlet(tplPath, parameterMap);
	}
}
