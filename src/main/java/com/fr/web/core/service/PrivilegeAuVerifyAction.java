/*
 * Opens the authentication verify page for the "pe_au_verify" command. It passes the active
 * provider's uType as a string parameter named uType to au_verify_main.cpt, rendered with the form
 * policy.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuVerifyAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = new HashMap();
        // String.valueOf turns the uType result into text for the parameter map. If
        // getAuthenticationProvider returns null, this line throws before anything is rendered.
        p.put("uType", String.valueOf(PrivilegeManager.getInstance().getAuthenticationProvider().uType()));
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_verify_main.cpt", new ShowWorkBookPolicy.Policy4Form(), p));

    }

    public String getCMD() {
        return "pe_au_verify";
    }

}
