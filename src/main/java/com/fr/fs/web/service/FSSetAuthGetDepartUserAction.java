/*
 * Prints UserControl.getAllUserInfo4D for the current caller once the custom-module privilege
 * check has passed.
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

public class FSSetAuthGetDepartUserAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // getCurrentUserID is read again from the same request rather than reusing userId, and its
        // result is the argument that getAllUserInfo4D receives.
        writer.print(UserControl.getInstance().getAllUserInfo4D(ServiceUtils.getCurrentUserID(req)));
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getdepartusers";
    }

}
