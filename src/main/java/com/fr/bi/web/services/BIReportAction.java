/*
 * Renders the BI report for the current design session under the command bi_report, after first
 * loading into that session the latest configuration sent by the editing page.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIReportAction
        implements ActionCMD {


    public String getCMD() {
        return "bi_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper errorHelper = ErrorHandlerHelper.getErrorHandler();
            errorHelper.error(req, res, new StringBuffer().append("Reportlet SessionID: \"").append(sessionIDInfo)
                    .append("\" time out.").toString());
            return;
        }
        //编辑时把编辑页面的最新的config传入服务器
        Weblet w = sessionIDInfor.getBIWeblet();
        // The config parameter must be JSON text; if the JSONObject constructor fails, parseJSON
        // is never reached and the session keeps its old config.
        String reportConfig = WebUtils.getHTTPRequestParameter(req, "config");
        JSONObject jo=new JSONObject(reportConfig);
        // Parsing happens before dealWeblet so the weblet renders from the config just sent rather
        // than the one already held in the session.
        sessionIDInfor.parseJSON(jo,true);
        w.dealWeblet(req, res);
    }


}
