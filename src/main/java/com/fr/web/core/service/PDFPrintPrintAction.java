/*
 * Handles pt_print: it builds an HTML OBJECT tag whose src points at a PDF export of the current
 * report session, runs the markup through TemplateUtils.render to fill placeholders, and writes
 * the result to the response.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintPrintAction extends ActionNoSessionCMD{
	
	public PDFPrintPrintAction(){
		super();
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		dealWidthPrint(req, res);
	}
	
    /**
     * Writes an ActiveX PDFReader object that loads the exported PDF for printing.
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws Exception if the response cannot be written
     */
    public static void dealWidthPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
                
    	// Stops with no output when no session ID is obtained.
    	String sessionIDInfor = SessionDealWith.getOrGenerateSessionIDWithCheckRegister(req, res);
        if (sessionIDInfor == null) {
            return;
        }
        
        // The URL keeps ${servletURL} and ${sessionID} placeholders for render to fill; frandom
        // concatenates Math.random() and the current millis, for example 0.42 and 1000 give
        // 0.421000, so each URL differs and is not served from cache.
        StringBuffer src = new StringBuffer();
        src.append("${servletURL}?op=export&");
        src.append("sessionID").append("=").append("${sessionID}&");
        src.append("format").append("=").append("pdf&");
        src.append("frandom").append("=");
        src.append(Math.random());
        src.append(System.currentTimeMillis()).append("&");
        src.append("isPDFPrint").append("=").append("true&");
        src.append("extype=ori");
        
        StringBuffer html = new StringBuffer();
		// codebase=true gives a full-size object plus a codebase URL served by the resource op;
		// otherwise the object is zero-sized and has no codebase.
		if ("true".equals(WebUtils.getHTTPRequestParameter(req, "codebase"))) {
	        String objectStart = "<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:" +
                "CA8A9780-280D-11CF-A24D-444553540000'" +
                " codebase=\"${servletURL}?op=resource&" +
                "resource" + "=/AdobeReader.exe\"" + ">";
	        html.append(objectStart);
	        html.append("<param name='src' value='");
	        html.append(src.toString());
	        html.append("'></OBJECT>");

		} else {
	        String objectStart = "<OBJECT ID='PDFReader' " +
	        "WIDTH='0' HEIGHT='0' CLASSID='CLSID:" +
	        "CA8A9780-280D-11CF-A24D-444553540000'>";
	        html.append(objectStart);
	        html.append("<param name='src' value='");
	        html.append(src.toString());
	        html.append("'></OBJECT>");
		}
        
        PrintWriter writer =  WebUtils.createPrintWriter(res);
        // Render runs after the markup is complete, so the placeholders in both src and codebase
        // are replaced.
        writer.print(TemplateUtils.render(html.toString()));
        writer.flush();
		writer.close();  
    }
    
    /**
     * pt_print
     */
    public String getCMD() {
        return "pt_print";
    }

}
