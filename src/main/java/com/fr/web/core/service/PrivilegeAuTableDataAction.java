/*
 * Renders the table-data authentication form for the "au_tabledata" command. prepare reads the
 * installed provider and, when it is a DaoAuthenticationProvider, copies its user config (table
 * data, user field and password field) and its role config (table data, user field and role field)
 * into the map passed to au_tabledata.cpt. For a ClassPasswordValidator it also copies the
 * validator class name. The keys use the up_, ur_ and pd_class names that
 * PrivilegeAuTableDataSaveAction reads back.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuTableDataAction extends ActionNoSessionCMD {
    public PrivilegeAuTableDataAction() {
    }

    public String getCMD() {
        return "au_tabledata";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = this.prepare(req, res);
        ReportletDealWith.dealWithEmbeddedReportlet(
                req, res,
                ReportletUtils.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/au_tabledata.cpt",
                        new ShowWorkBookPolicy.Policy4Form(),
                        p));
    }

    /**
     * prepare is protected, so subclasses can change which values prefill the form. It returns an
     * empty map when a provider of another type is active.
     */
    protected Map prepare(HttpServletRequest req, HttpServletResponse res) {
        Map p = new HashMap();
        AuthenticationProvider auth = PrivilegeManager.getInstance().getAuthenticationProvider();
        if (auth instanceof DaoAuthenticationProvider) {
            DaoAuthenticationProvider.UserConfig userConfig = ((DaoAuthenticationProvider) auth).getUserConfig();
            p.put("up_tabledata", userConfig.tableDataName);
            p.put("up_user", userConfig.usernameField);
            p.put("up_password", userConfig.authenticationField);
            DaoAuthenticationProvider.RoleConfig roleConfig = ((DaoAuthenticationProvider) auth).getRoleConfig();
            p.put("ur_tabledata", roleConfig.tableDataName);
            p.put("ur_user", roleConfig.usernameField);
            p.put("ur_role", roleConfig.authenticationField);
            PasswordValidator pd = ((DaoAuthenticationProvider) auth).getPasswordValidator();
            // Other validator types leave pd_class out of the map entirely; it is not set to an
            // empty value.
            if (pd instanceof ClassPasswordValidator) {
                p.put("pd_class", ((ClassPasswordValidator) pd).getClassName());
            }
        }
        return p;
    }


}
