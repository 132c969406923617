/*
 * Renders platform_control_main.cpt for the "pe_platform_main" command with the form policy.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegePlatformAction extends ActionNoSessionCMD {
    public void actionCMD(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
        // The map starts empty and stays empty, so the template receives no parameter values.
        HashMap p = new HashMap();
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/platform_control_main.cpt", new ShowWorkBookPolicy.Policy4Form(), p));
    }

    public String getCMD() {
        return "pe_platform_main";
    }
}
