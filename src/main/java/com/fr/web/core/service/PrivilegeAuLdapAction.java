/*
 * Renders the LDAP settings form for the "au_ldap" command. It fills a parameter map from the
 * currently installed provider and passes it, with the form policy, to the embedded au_ldap.cpt
 * template. The map keys match the request parameter names that PrivilegeAuLadpSaveAction reads,
 * so values shown in the form line up with the values that command saves.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuLdapAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = prepare(req, res);
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_ldap.cpt", new ShowWorkBookPolicy.Policy4Form(), p));
    }

    public String getCMD() {
        return "au_ldap";
    }


    private Map prepare(HttpServletRequest req, HttpServletResponse res) {
        Map p = new HashMap();

        AuthenticationProvider auth = PrivilegeManager.getInstance().getAuthenticationProvider();
        // When another provider type is active, the map stays empty and the form opens with
        // nothing prefilled.
        if (auth instanceof LDAPAuthenticationProvider) {
            LDAPAuthenticationProvider ap = (LDAPAuthenticationProvider) auth;
            p.put("url", ap.getUrl());
            p.put("searchBase", ap.getSearchBase());
            p.put("suffix", ap.getPrincipalSuffix());
            p.put("sysUser", ap.getSystemUsername());
            p.put("sysPassword", ap.getSystemPassword());
            p.put("authen", ap.getAuthentication());
            p.put("context", ap.getContextFactory());
            p.put("referral", ap.getReferral());

        }

        return p;
    }


}
