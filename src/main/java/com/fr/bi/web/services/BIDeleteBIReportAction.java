/*
 * Deletes a saved report for the current user by the id request parameter. It extends the
 * no-session command type, so it runs without a design session and writes no body.
 */
package com.fr.bi.web.services;

import com.fr.bi.fs.output.BIReportOutput;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIDeleteBIReportAction extends ActionNoSessionCMD {

    private static String actionCmd="module_deletebireport";
    public BIDeleteBIReportAction(){

    }

    public String getCMD() {
        return actionCmd;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String oldId = WebUtils.getHTTPRequestParameter(req, "id");

        long uid = ServiceUtils.getCurrentUserID(req);

        // A missing or non-numeric id makes Long.parseLong throw NumberFormatException before
        // anything is deleted.
        BIReportOutput.deleteBIReportById(uid, Long.parseLong(oldId));
    }
}
