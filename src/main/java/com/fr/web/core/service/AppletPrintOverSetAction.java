/*
 * Handles "printover" by storing the printvalue request parameter as the session's
 * applet-print-over flag, which AppletIsPrintOver later reports. Nothing is written to the
 * response.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置applet打印是否完成的标识
 * 
 */
public class AppletPrintOverSetAction implements ActionCMD{
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (reportSessionIDInfor == null) {
			return;
		}
		
		String printValue = WebUtils.getHTTPRequestParameter(req, "printvalue");
		// new Boolean(String) is true only for "true" in any letter case; every other value,
		// including null, stores false.
		reportSessionIDInfor.setAppletPrintOver(new Boolean(printValue));
	}
    
    public String getCMD() {
        return "printover";
    }
}
