/*
 * Answers "write_email_dialog" by rendering the embedded "email.frm" form. The form receives the
 * parent session ID together with the sender address and contacts table settings from the
 * configured email manager.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 发送邮件服务
 *
 */
public class WriteEmailDialogAction implements ActionCMD {

    public String getCMD() {
        return "write_email_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 取Session数据
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired session is reported through the error handler, and no dialog is rendered.
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req,
                    res,
                    new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }

        Map paraMap = new HashMap();

        EmailManager manager = ConfigManager.getInstance().getEmailManager();

        // With no email manager, the form gets only "parentSessionID". The sender and contacts
        // keys are then absent, not null.
        if(manager != null){
            String fromAddress = manager.getFromEmailAddress();
            paraMap.put("fromAddress", fromAddress);
        }

        // The session's own ID is passed as "parentSessionID", linking the dialog to the report it
        // was opened from.
        paraMap.put("parentSessionID", reportSessionIDInfor.getSessionID());

        if(manager != null){
            String tableDataName = manager.getContactsTableDataName();
            paraMap.put("tableDataName", tableDataName);

            String colName = manager.getContactsNameCol();
            paraMap.put("nameCol", colName);

            String colAddress = manager.getContactsAddressCol();
            paraMap.put("addressCol", colAddress);
        }

        // The map becomes the parameters of the embedded form, which is rendered through the form
        // handler.
        FormletDealWith.dealWithFormlet(req, res,
                ReportletUtils.createEmbeddedFormlet("/com/fr/web/core/dialog/email.frm", paraMap));

    }
}
