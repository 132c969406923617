/*
 * Handles the dropentrytables command by calling ManagerControl.dropAllEntryTables and writing
 * "success" as the body. An exception is logged and its message is written instead, without being
 * rethrown, so the caller learns the outcome only from the body text.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ManagerControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSUtilsDropEntryTablesAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        try {
            ManagerControl.getInstance().dropAllEntryTables();
            pw.write("success");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            pw.write(e.getMessage());
        }
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "dropentrytables";
    }
}
