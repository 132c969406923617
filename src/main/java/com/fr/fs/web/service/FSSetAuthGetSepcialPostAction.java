/*
 * Prints PostControl.getAllPostInfo(true) for a caller with the custom-module privilege. The
 * auth_getallpost action makes the same call with false, so the flag is the only difference
 * between the two actions.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetSepcialPostAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // print(Object) converts the result with String.valueOf, so the client receives its string
        // form.
        writer.print(PostControl.getInstance().getAllPostInfo(true));
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getspecialpost";
    }
}
