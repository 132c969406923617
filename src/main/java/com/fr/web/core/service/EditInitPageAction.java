/*
 * Builds the edit page shell. After a session check it fills the template map from
 * context4CommonPaneTpl, adds a JSON list of sheet titles and the workbook's browser background,
 * and writes out edit.html. A missing session is reported as a timeout and nothing is rendered.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditInitPageAction implements ActionCMD {
    /**
     * action的命令
     *
     * @return 命名
     */
    public String getCMD() {
        return "edit_init";
    }

    /**
     * action的处理逻辑
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID sessionID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper
                    .getErrorHandler()
                    .error(req, res,
                            new StringBuffer().append("SessionID: \"")
                                    .append(sessionID)
                                    .append("\" time out.")
                                    .toString()
                    );
            return;
        }
        Map g = ReportWebUtils.context4CommonPaneTpl(req, sessionIDInfor);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        int sheetCount = sessionIDInfor.getReportCount();

        JSONArray sheets = new JSONArray();

        // One JSON object with a title is added per sheet, in sheet index order.
        for (int i = 0; i < sheetCount; i++) {
            sheets.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
        }
        g.put("sheets", sheets);
        g.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), repository));
        // An IOException while writing the template is only logged; other exceptions propagate to
        // the caller.
        try {
            WebUtils.writeOutTemplate("/com/fr/web/core/edit.html", res, g);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
