/*
 * For a privileged caller, reads the numeric "id" parameter and prints DepartmentControl's
 * user-and-post information for that id as the response body.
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

public class FSSetAuthGetAllEmployeeAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Long.valueOf throws NumberFormatException for a non-numeric id such as "abc", so the
        // request ends in an exception with nothing printed; the boxed result is unboxed into a
        // primitive long.
        long checkRoleId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));

        writer.print(DepartmentControl.getInstance().getUserAndPostsInfo(checkRoleId));
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getallemployee";
    }

}
