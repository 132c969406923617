/*
 * Serves the embedded form template glic.frm from the classpath by building a formlet for it and
 * passing it, with the request and response, to FormletDealWith.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleGlicAction extends ActionNoSessionCMD{
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        // Unlike the other console actions, this one builds a formlet rather than a reportlet, so
        // it takes no display policy.
        FormletDealWith.dealWithFormlet(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/console/glic.frm"));
	}

	@Override
	public String getCMD() {
		return "console_glic";
	}
}
