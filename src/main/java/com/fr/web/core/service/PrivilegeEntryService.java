/*
 * Serves the "fr_privilege" op by rendering the embedded main.cpt template with the form policy.
 * Unlike the action commands in this package, it passes no parameter map.
 */
package com.fr.web.core.service;

import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 进入到权限设置界面
 */
public class PrivilegeEntryService extends NoSessionIDService {


    public String actionOP() {
        return "fr_privilege";
    }

    /**
     * The op argument is not read, so every call renders the same page.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/main.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

}
