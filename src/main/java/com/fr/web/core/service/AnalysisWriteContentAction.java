/*
 * Handles write_as_content by checking that the session is live and then reusing AnalysisAction's
 * rendering to write the requested sheet. It adds its own step through the miscellaneous hook.
 */
package com.fr.web.core.service;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalysisWriteContentAction extends AnalysisAction implements
        ActionCMD {

    public String getCMD() {
        return "write_as_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor reportIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or timed-out session gets an error response and nothing is rendered.
        if (reportIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        readAnalysisContent(req, res, reportIDInfor);
    }


    /**
     * writeReportPane calls this after the cells and doElse and before the div is written out.
     * Here it passes the div and repository to __write_editor__with_EditComp.
     */
    protected void miscellaneous(Tag settingsCaseDiv, Repository rep) {
        __write_editor__with_EditComp(settingsCaseDiv, rep);
    }

}
