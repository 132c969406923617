/*
 * Handles the pt_install command of the PDF print service by sending an empty response body; the
 * request succeeds, but nothing is installed or changed on the server.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintInstallAction extends ActionNoSessionCMD {
	
	public PDFPrintInstallAction(){
		super();
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
		PrintWriter writer =  WebUtils.createPrintWriter(res);
        writer.write("");
        writer.flush();
		writer.close(); 
	}
	
	public String getCMD() {
		return "pt_install";
	}

}
