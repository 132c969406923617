/*
 * Returns the department information as text to a caller holding the custom-module privilege. It
 * calls DepartmentControl.getAllDepartmentInfo with the flag false and prints the result's
 * toString, and the auth_getspecialdepart action makes the same call with true.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllDepartAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "auth_getalldepart";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	// The privilege check runs before the writer is created, so a refused request throws
    	// NoPrivilegeException without writing a body.
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(DepartmentControl.getInstance().getAllDepartmentInfo(false).toString());
        writer.flush();
        writer.close();
    }
}
