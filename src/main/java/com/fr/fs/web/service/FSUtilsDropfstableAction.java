/*
 * Handles dropfstables by calling ManagerControl.dropAllTablesExceptEntry and writing "success".
 * On an exception it logs the error and writes its message as the body rather than rethrowing,
 * then flushes and closes the writer.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ManagerControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSUtilsDropfstableAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        try {
            ManagerControl.getInstance().dropAllTablesExceptEntry();
            pw.write("success");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            pw.write(e.getMessage());
        }
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "dropfstables";
    }
}
