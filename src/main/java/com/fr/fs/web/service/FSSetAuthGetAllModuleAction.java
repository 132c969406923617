/*
 * Prints the module root information from ModuleControl for a caller that passes the same
 * singleton's custom-module privilege check. The singleton is fetched twice, once for the check
 * and once for the data.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllModuleAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // print(Object) writes String.valueOf of the result, so a null result would reach the
        // client as the text null.
        writer.print(ModuleControl.getInstance().getModuleRootInfo());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getallmodules";
    }
}
