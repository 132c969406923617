/*
 * Replaces the member users of an existing custom role, named by the "id" parameter, with the
 * comma-separated ids in "usersid", after the caller passes the custom-module privilege check. It
 * writes no response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddCustomRoleUserAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String usersParam = WebUtils.getHTTPRequestParameter(request, "usersid");
        // Unlike the bracketed lists elsewhere, this value is a bare list such as "4,7". The
        // substring keeps the whole string, and an empty value means no members.
        String[] items = usersParam.length() == 0 ? new String[0] : usersParam.substring(0, usersParam.length()).split(",");
        long[] usersId = new long[items.length];
        for (int i = 0, length = items.length; i < length; i++) {
            // Each item must be a plain number; a space or an empty item such as the one in "4,,7"
            // throws NumberFormatException.
            usersId[i] = Long.valueOf(items[i]);
        }
        // The whole list goes to updateUsers in one call, and an empty usersid passes an empty
        // array.
        CustomRoleControl.getInstance().updateUsers(Long.valueOf(WebUtils.getHTTPRequestParameter(request, "id")), usersId);
    }

    public String getCMD() {
        return "auth_addsroleusers";
    }


}
