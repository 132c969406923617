/*
 * Prints all user information for a privileged caller, but unlike auth_getallusers it passes -1
 * rather than the caller's id to UserControl.getAllUserInfo.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllUserNoSuperAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "auth_getallusers_nosuper";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	long userId = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        // Here the caller's id serves only the privilege check, and the fixed -1L is the only
        // argument that differs from the auth_getallusers listing.
        writer.print(UserControl.getInstance().getAllUserInfo(-1L).toString());
        writer.flush();
        writer.close();
    }
}
