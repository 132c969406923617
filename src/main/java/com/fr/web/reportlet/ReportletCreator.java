package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates the weblets of the report templates that the requests name by "reportlet".
 */
public class ReportletCreator implements WebletCreator {
	private static ReportletCreator instance = null;
	/**
	 * The one parameter this creator reads. getCheckParamPath hands out this same array.
	 */
	private static final String[] CHECKPARAMPATH = {"reportlet"};

	public static ReportletCreator getInstance() {
		if (instance == null) {
			instance = new ReportletCreator();
		}
		return instance;
	}

	private ReportletCreator() {
	}

	/**
	 * The reportlet that the registered generators make of the request's template path; null for
	 * no path and for a path with a ".." segment, so a request cannot climb out of the template
	 * directory.
	 */
	public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String tplPath = WebUtils.getHTTPRequestParameter(req, CHECKPARAMPATH[0]);
		// A missing or empty "reportlet" parameter gives null before any generator is asked.
		if (StringUtils.isEmpty(tplPath) || containsParentSegment(tplPath)) {
			return null;
		}
		return EngineModuleResolverFactory.generateReportlet(tplPath);
	}

	private static boolean containsParentSegment(String path) {
		// Splits on both '/' and '\', so "a/../b" and "a\..\b" are both caught.
		String[] segments = path.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			// Segments are trimmed, so " .. " counts as a parent segment too. Names such as "..x"
			// or "a..b" are not parent segments.
			if ("..".equals(segments[i].trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The report of the template in the classpath, shown page by page with the parameters.
	 */
	public Weblet createEmbeddedWeblet(String templatePath, Map parameterMap) throws Exception {
		// Always uses the page-by-page policy, whatever the template is.
		return ReportletUtils.createEmbeddedReportlet(templatePath, new ShowWorkBookPolicy.Policy4Page(), parameterMap);
	}

	public String[] getCheckParamPath() {
		return CHECKPARAMPATH;
	}
}
