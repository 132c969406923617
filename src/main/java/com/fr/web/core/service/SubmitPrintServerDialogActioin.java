/*
 * Prints the session's report on the server printer named by the request's "serverPrinter"
 * parameter, after setting the session's printer offset for the client and template.
 */
package com.fr.web.core.service;

import com.fr.print.PrintUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器打印: 在打印服务器对话框选定的服务器打印机("serverPrinter")上打印会话的报表, 输出success.
 */
public class SubmitPrintServerDialogActioin implements ActionCMD {

	public String getCMD() {
		return "submit_print_server_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// A timed-out session goes to the error handler, and nothing is printed.
		if (sessionInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		// The offset is set before printing so that the pages use it; it is looked up by the
		// session's remote address and template path.
		sessionInfor.setoffset(new SetPrinterOffsetService().getOffsetBySessionIDInfor(sessionInfor));
		PrintUtils.print(sessionInfor.getPrintPreviewPageSet4Traversing(), false,
				WebUtils.getHTTPRequestParameter(req, "serverPrinter"));
		// Reached only when print returns without throwing.
		WebUtils.printAsString(res, "success");
	}
}
