/*
 * Handles pt_check, letting the browser poll whether PDF generation for printing is still running
 * for a report session; the reply is a single status word.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintCheckAction extends ActionNoSessionCMD {
	
	public PDFPrintCheckAction(){
		super();
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {

		PrintWriter writer =  WebUtils.createPrintWriter(res);
        String sessionIDInfor = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionIDInfor);
        // error_1 means the sessionID parameter names no live session.
        if (sessionInfor == null) {
        	writer.print("error_1");
        }else{
	        // The genpdfprint attribute, when present and true, means generation is in progress; a
	        // missing or false attribute gives ok.
	        Boolean isGening = (Boolean)sessionInfor.getAttribute("genpdfprint");
	        if (isGening != null && isGening.booleanValue()){
	            writer.print("gening");
	        }else{
	            writer.print("ok");
	        }
        }
        writer.flush();
		writer.close(); 

	}
	
	public String getCMD() {
		return "pt_check";
	}
}
