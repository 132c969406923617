/*
 * Saves the login options for the "pe_login_option_save" command. It chooses either the embedded
 * login or a custom login page from the request, sets it on the PrivilegeManager singleton,
 * persists the manager and replies with a localized success text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeLoginOptionSaveAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pe_login_option_save";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Boolean.parseBoolean returns true only for "true", ignoring case. A missing parameter or
        // any other text counts as false.
        boolean useEmb = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "useEmb"));
        String customUrl = WebUtils.getHTTPRequestParameter(req, "customUrl");
        PrivilegeManager pManager = PrivilegeManager.getInstance();
        // The embedded login is chosen whenever it is requested or the custom URL is blank. For
        // example, useEmb=false with a customUrl of spaces still selects EmbeddedLogin, so a
        // custom login is never set without a path.
        if (useEmb || StringUtils.isBlank(customUrl)) {
            pManager.setUi(new EmbeddedLogin());
        } else {
            CustomLogin customLogin = new CustomLogin();
            customLogin.setLoginPath(customUrl);
            pManager.setUi(customLogin);
        }
        FRContext.getCurrentEnv().writeResource(pManager);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }
}
