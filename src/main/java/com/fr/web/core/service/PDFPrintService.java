/*
 * Serves op fr_pdfprint by handing each request to WebActionsDispatcher together with the print,
 * install and check actions.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_pdfprint
 * */
public class PDFPrintService extends NoSessionIDService{
	
	/**
	 * Built once per class and shared by all instances and requests.
	 */
	private static ActionNoSessionCMD[] actions = new  ActionNoSessionCMD[]{
		new PDFPrintPrintAction(),
		new PDFPrintInstallAction(),
		new PDFPrintCheckAction()
	}; 

    public PDFPrintService() {
        super();
    }
	
	public String actionOP() {
		return "fr_pdfprint";
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res, String op)throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}	

}
