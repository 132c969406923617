/*
 * Handles ah_loginui. Until the platform system password is set, it shows the system manager setup
 * page. After that, an authenticated visitor is redirected to a local fr_from or the configured
 * forward URL, or else shown an info page. Anyone else gets the login UI from LoginUIFactory.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginUIAction extends ActionNoSessionCMD {

    public LoginUIAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
            HashMap map = new HashMap();
            // The title joins the company name with the localized platform label, and isplatform
            // is passed as the string true.
            map.put("company", new StringBuffer().append(FRContext.getCompanyName()).append(Inter.getLocText("DashBoard-ReportManagementPlatform")).toString());
            map.put("isplatform", "true");
            WebUtils.writeOutTemplate("/com/fr/fs/web/system_manager_set.html", res, map);
        } else {
            Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
            // A null authentication and an unauthenticated one both lead to the login UI.
            if (authentication != null && authentication.isAuthenticated()) {//已登录
                String fromUrl = WebUtils.getHTTPRequestParameter(req, "fr_from");
                // fr_from is checked raw with LoginAction.isLocalUrl and encoded only for the
                // redirect; a non-local fr_from falls through to the forward URL.
                if (StringUtils.isNotEmpty(fromUrl) && LoginAction.isLocalUrl(req, fromUrl)) {
                    res.sendRedirect(CodeUtils.cjkEncode(fromUrl));
                } else if (StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())) {//模板定制url
                    res.sendRedirect(TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl()));
                } else {
                    Map infoDate = new HashMap();
                    // Example: the principal admin gives the text "admin has Logged!".
                    infoDate.put("fr_info", new StringBuffer().append(authentication.getPrincipal()).append(" has Logged!").toString());
                    WebUtils.writeOutTemplate("/com/fr/web/platform/html/info.html", res, infoDate);
                }
            } else {
                LoginUIFactory.createLoginUI(req, res);
            }
        }
    }

    public String getCMD() {
        return "ah_loginui";
    }
}
