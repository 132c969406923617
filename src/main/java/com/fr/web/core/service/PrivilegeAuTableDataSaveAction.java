/*
 * Handles "au_tabledata_save" by building a new DaoAuthenticationProvider from the up_, ur_ and
 * pd_class request parameters. It installs that provider on the PrivilegeManager singleton, writes
 * the manager to the current environment and prints a localized success message. The request
 * values are assigned to the public fields of the user and role config objects that the new
 * provider returns.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAuTableDataSaveAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        resetPrivilegeManager(req, res);
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }


    public String getCMD() {
        return "au_tabledata_save";
    }

    /**
     * This method is public, while the matching methods in the other save actions are private.
     * Other code can therefore install the provider without the writeResource step in actionCMD.
     */
    public void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider auth = get(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(auth);
    }

    private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {

        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        try {
            //保存自定义的TD属性的连接方式信息
            DaoAuthenticationProvider.UserConfig ua = provider.getUserConfig();
            ua.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
            ua.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
            ua.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");

            DaoAuthenticationProvider.RoleConfig ra = provider.getRoleConfig();
            ra.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
            ra.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
            ra.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");
            ((ClassPasswordValidator) provider.getPasswordValidator()).setClassName(WebUtils.getHTTPRequestParameter(req, "pd_class"));
        } catch (Exception e) {
            // Any failure is only logged, including a validator that fails the
            // ClassPasswordValidator cast. Steps after the failing one are skipped, and the partly
            // set provider is still installed and saved.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return provider;
    }
}
