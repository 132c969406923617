/*
 * Renders the embedded logInfo.cpt report template through the same reportlet path as the register
 * action, also with a Policy4Form display policy.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleSVNAction extends ActionNoSessionCMD{
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        // The command string returned below, console_svn, does not match the template name
        // logInfo.cpt.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/console/logInfo.cpt", new ShowWorkBookPolicy.Policy4Form()));
	}

	@Override
	public String getCMD() {
		return "console_svn";
	}
}
