/*
 * Removes one user from one custom role for a privileged caller, reading the role from "id" and
 * the user from "userid". No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveCustomRoleUserAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        long customRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
        // Both ids are parsed before any removal, so a non-numeric userid throws
        // NumberFormatException and the role's members stay unchanged.
        long customChildId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "userid"));
        
        // removeUsers takes an array, so the single id is wrapped in a one-element array; a userid
        // of 42, for example, becomes {42}.
        CustomRoleControl.getInstance().removeUsers(customRoleId, new long[]{customChildId});
    }

    @Override
    public String getCMD() {
        return "auth_removesroleuser";
    }
}
