/*
 * Prints all user information for a privileged caller, passing the caller's own id to
 * UserControl.getAllUserInfo. The auth_getallusers_nosuper action makes the same call with -1
 * instead.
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

public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "auth_getallusers";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	long userId = ServiceUtils.getCurrentUserID(req);
    	if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        // The id handed to getAllUserInfo is the same one that just passed the privilege check, so
        // the listing is requested on behalf of that caller.
        writer.print(UserControl.getInstance().getAllUserInfo(userId).toString());
        writer.flush();
        writer.close();
    }
}
