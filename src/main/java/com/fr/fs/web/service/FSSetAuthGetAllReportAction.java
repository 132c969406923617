/*
 * Prints the entry tree for a caller with the custom-module privilege. The tree starts at
 * EntryControl's root node and is serialised with createAllEntryJSONArrayNoCheck.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllReportAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        // The serialising call is made on the root node and takes no user id, so the caller's id
        // is used only for the privilege check above.
        writer.print(EntryControl.getInstance().getRootNode().createAllEntryJSONArrayNoCheck());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getallreports";
    }

}
