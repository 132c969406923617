/*
 * Renders the login options page for the "pe_login_option" command. It seeds login_option_main.cpt
 * with the manager's forward URL, whether the current login UI is an EmbeddedLogin, and the custom
 * login path.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeLoginOptionAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = new HashMap();
        p.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
        LoginUI ui = PrivilegeManager.getInstance().getUi();
        // useEmb holds the instanceof result. customUrl falls back to an empty string for any UI
        // that is not a CustomLogin, so the custom path field shows empty for other UI types.
        p.put("useEmb", ui instanceof EmbeddedLogin);
        p.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin)ui).getLoginPath() : "");
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/login_option_main.cpt", new ShowWorkBookPolicy.Policy4Form(), p));
    }

    public String getCMD() {
        return "pe_login_option";
    }
}
