/*
 * Drops one book from the current design session, chosen by the id request parameter, under the
 * command bi_remove_bibook. An invalid session gets the timeout error instead.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveBookAction implements ActionCMD {




    /**
     * 从会话中移除指定id的book
     * @param req  the request
     * @param res   the response
     * @param sessionIDInfo  the session id
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper errorHelper = ErrorHandlerHelper.getErrorHandler();
            errorHelper.error(req, res, new StringBuffer().append("Reportlet SessionID: \"").append(sessionIDInfo).append("\" time out.").toString());
            return;
        }


        // The id parameter is used as the book's name, not as a numeric key, and is passed
        // unchanged to removeBookByName. Nothing is written back to the client.
        String widgetName = WebUtils.getHTTPRequestParameter(req, "id");
        sessionIDInfor.removeBookByName(widgetName);
    }

    @Override
    public String getCMD() {
        return "bi_remove_bibook";
    }
}
