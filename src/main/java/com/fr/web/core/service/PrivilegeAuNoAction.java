/*
 * Renders the au_no.cpt template for the "au_no" command with the form policy and no prefilled
 * values.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuNoAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = prepare(req, res);
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_no.cpt", new ShowWorkBookPolicy.Policy4Form(), p));
    }

    public String getCMD() {
        return "au_no";
    }


    private Map prepare(HttpServletRequest req, HttpServletResponse res) {
        // Collections.EMPTY_MAP is immutable, so any code that tries to add an entry to this map
        // throws.
        return Collections.EMPTY_MAP;
    }


}
