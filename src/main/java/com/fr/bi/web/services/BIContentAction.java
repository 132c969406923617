/*
 * Serves the sheet content of the current design session under the command bi_content, once the
 * session id is found valid.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIContentAction implements ActionCMD {




    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception{

        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        // Without a live session, the error handler answers and the session writes nothing.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper errorHelper = ErrorHandlerHelper.getErrorHandler();
            errorHelper.error(req, res, new StringBuffer().append("Reportlet SessionID: \"").append(sessionIDInfo)
                    .append("\" time out.").toString());
            return;
        }
        // All output comes from the session object, which writes straight to the response.
        sessionIDInfor.writeSheetContent(req, res);

    }


    @Override
    public String getCMD() {
        return "bi_content";
    }
}
