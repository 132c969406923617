/*
 * Saves HTTP authentication settings. A new HTTP provider built from the request's url parameter
 * replaces the privilege manager's provider, then the manager is written to the current
 * environment's resources, and a localised success text is sent back. The replacement comes before
 * writing, so the stored manager holds the new provider.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuHttpSaveAction extends ActionNoSessionCMD {

    public PrivilegeAuHttpSaveAction() {

    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        //生成新的Authentication
        resetPrivilegeManager(httpServletRequest, httpServletResponse);
        //保存下来
        save();

        PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
        pw.print(Inter.getLocText("Saved_successfully"));
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "au_http_save";
    }

    private void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider provider = get(req, res);

        PrivilegeManager.getInstance().setAuthenticationProvider(provider);
    }

    /**
     * A failure reading or setting the url is only logged, and the provider without that url is
     * still returned and installed.
     */
    private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
        HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
        try {
            provider.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return provider;
    }

    /**
     * Exceptions from writing the resource propagate out of actionCMD, so the success text is not
     * sent when saving fails, though the in-memory provider has already been replaced.
     */
    private static void save() throws Exception {
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
    }
}
