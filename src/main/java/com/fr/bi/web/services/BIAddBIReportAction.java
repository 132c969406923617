/*
 * Saves a report design sent from the browser. After checking the session, it builds a report from
 * the reportConfig parameter and hands it to the report output store with the current user, the
 * report name and an optional existing id. It then prints the store's result to the response.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.output.BIReportOutput;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存简报
 *
 */
public class BIAddBIReportAction implements ActionCMD {
    private static String actionCmd = "module_addbireport";

    public BIAddBIReportAction() {

    }

    public String getCMD() {
        return actionCmd;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        // An expired or unknown session id gets an error page, and nothing is saved.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper errorHelper = ErrorHandlerHelper.getErrorHandler();
            errorHelper.error(req, res, new StringBuffer().append("Reportlet SessionID: \"").append(sessionIDInfo)
                    .append("\" time out.").toString());
            return;
        }

        String reportName = WebUtils.getHTTPRequestParameter(req, "reportName");
        String oldId = WebUtils.getHTTPRequestParameter(req, "id");
        long uid = ServiceUtils.getCurrentUserID(req);

        PrintWriter pw = WebUtils.createPrintWriter(res);

        String reportConfig = WebUtils.getHTTPRequestParameter(req, "reportConfig");
        BIDesignReport r = new BIDesignReport(new BIDesignSetting(reportConfig));

        // Stays -1 when id is blank or the literal text null. Otherwise, for example, id=42 gives
        // 42.
        long id = -1;
        if (StringUtils.isNotBlank(oldId) && !ComparatorUtils.equals(oldId, "null")) {
            id = Integer.parseInt(oldId);
        }
        // Whatever saveBIReport returns is written as the whole response body.
        pw.print(BIReportOutput.saveBIReport(r, uid, reportName, id));
        pw.flush();
        pw.close();


    }



}
