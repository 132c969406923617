/*
 * Creates or updates a user from the "user" JSON parameter for a caller with the custom-module
 * privilege, and answers with the user's id as plain text. Before the JSON is parsed into a User
 * it is patched for LDAP, and the parsed id then decides between updating the stored authorization
 * info and adding a new user.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "auth_adduser";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        String userCode = WebUtils.getHTTPRequestParameter(req, "user");
        User user = new User();
        JSONObject json = new JSONObject(userCode);
        // under LDAP authentication no password is sent, so a placeholder is stored
        if (ComparatorUtils.equals("ldap", FSConfig.getInstance().getAuthenticateType()) && !json.has("password")) {
        	json.put("password", "ldap");
        }
        user.parseJSON(json);
        // Any id of 0 or more is treated as an existing user, so an id of 0 goes to
        // updateUserAuthInfo, while -1 or any smaller value falls through to addUser.
        if (user.getId() > -1L) {
        	UserControl.getInstance().updateUserAuthInfo(user);
        } else {
        	UserControl.getInstance().addUser(user);
        }

        // The writer is created only after the store call returns, so a failure in update or add
        // surfaces as an exception with no body written.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(user.getId());
        writer.flush();
        writer.close();
    }
}
