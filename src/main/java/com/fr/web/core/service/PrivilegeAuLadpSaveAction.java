/*
 * Handles the "au_ldap_save" command by building an LDAP authentication provider from eight
 * request parameters. It installs that provider on the shared PrivilegeManager singleton, persists
 * the manager through the current environment and answers with a localized success message. The
 * provider must be set before writeResource so that the written manager already holds the new
 * settings.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuLadpSaveAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        resetPrivilegeManager(req, res);
        // Passes the whole manager singleton to writeResource after the provider swap above, so
        // the stored resource reflects the new provider.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }


    public String getCMD() {
        return "au_ldap_save";
    }

    private void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider auth = get(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(auth);
    }

    private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {

        LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
        try {
            // All the setters run in order inside one try block. If one throws, the later ones are
            // skipped and the provider is still returned with only the earlier fields set.
            provider.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
            provider.setSearchBase(WebUtils.getHTTPRequestParameter(req, "searchBase"));
            provider.setPrincipalSuffix(WebUtils.getHTTPRequestParameter(req, "suffix"));
            provider.setSystemUsername(WebUtils.getHTTPRequestParameter(req, "sysUser"));
            provider.setSystemPassword(WebUtils.getHTTPRequestParameter(req, "sysPassword"));
            provider.setAuthentication(WebUtils.getHTTPRequestParameter(req, "authen"));
            provider.setContextFactory(WebUtils.getHTTPRequestParameter(req, "context"));
            provider.setReferral(WebUtils.getHTTPRequestParameter(req, "referral"));

        } catch (Exception e) {
            // The failure is only logged, so the caller still installs and saves the partly filled
            // provider instead of stopping the save.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return provider;
    }
}
