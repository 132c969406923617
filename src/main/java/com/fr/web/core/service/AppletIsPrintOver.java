/*
 * Answers "is_printover" for the applet, which is waiting on whether background printing has
 * finished. It writes "true" or "false" as plain text, taken from the flag that
 * AppletPrintOverSetAction stores on the report session.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *applet 预览的时候等待是否打印后台是否完成
 * 
 */
public class AppletIsPrintOver implements ActionCMD{
    
    public String getCMD() {
        return "is_printover";
    }

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        boolean isCancelBackDealWith = false;
        // A missing or expired session is reported as finished (true), so a waiting caller gets a
        // definite answer instead of an error.
        if(info != null){
            isCancelBackDealWith = info.isAppletPrintOver();
        }else{
            isCancelBackDealWith = true;
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(isCancelBackDealWith + "");
        out.flush();
        out.close(); 
	}
}
