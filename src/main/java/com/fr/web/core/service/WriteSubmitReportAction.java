/*
 * Answers the submit_w_report command by submitting the session's write workbook with its
 * definition and prepared parameters, then writing success or failure. A reportIndex parameter
 * limits submission to that report; without it the overload without an index is used. Only a
 * WriteException is turned into failure; other exceptions leave the method without a response.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteSubmitReportAction implements ActionCMD {
	
	@Override
	public String getCMD() {
		return "submit_w_report";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		// Set to 0 only in the WriteException handler, so it decides which word is written.
		int i = 1;
		try {
			String indexStr = WebUtils.getHTTPRequestParameter(req, "reportIndex");
			// reportIndex is parsed with Integer.parseInt, so a non-numeric value throws
			// NumberFormatException, which is not caught here.
			if(indexStr!= null){
				ReportUtils.submit((WriteWorkBook)infor.getWorkBook2Show(),
						infor.getWorkBookDefine(),
						ReportWebUtils.dealWithReportParameters(infor.getWorkBookDefine(), infor.getParameterMap4Execute()),
						Integer.parseInt(indexStr),false);
			}else{
				ReportUtils.submit((WriteWorkBook)infor.getWorkBook2Show(),
						infor.getWorkBookDefine(),
						ReportWebUtils.dealWithReportParameters(infor.getWorkBookDefine(), infor.getParameterMap4Execute())
						);
			}
		} catch (WriteException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			i = 0;
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		// The client gets the literal text success or failure.
		pw.print(i != 0 ? "success" : "failure");
		pw.flush();
		pw.close();
	}
}
