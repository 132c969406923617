/*
 * Handles "au_no_save" by replacing the PrivilegeManager's authentication provider with a fresh
 * NoAuthenticationProvider. It then persists the manager through the current environment and
 * replies with a localized success text. No request parameters are read.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuNoSaveAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        resetPrivilegeManager(req, res);
        // Runs after the provider swap so that the written manager already holds the new provider.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }


    public String getCMD() {
        return "au_no_save";
    }

    private void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider auth = get(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(auth);
    }

    private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {

         // A new instance is built on every call, so the previously installed provider object is
         // replaced, not reused.
         return new NoAuthenticationProvider();
    }

}
