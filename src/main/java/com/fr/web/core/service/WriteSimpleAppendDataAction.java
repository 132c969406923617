/*
 * Handles simple_append_w_data by handing a live session, with the request and response, to the
 * shared simple insert routine.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单填报(view): 按请求的行列数(ccols, crows)插入数据.
 */
public class WriteSimpleAppendDataAction implements ActionCMD {

	public String getCMD() {
		return "simple_append_w_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired session ends with an error from the handler, and nothing is inserted.
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		InsertUpdateService.simpleInsertRecord(infor, req, res);
	}
}
