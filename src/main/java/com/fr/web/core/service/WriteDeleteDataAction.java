/*
 * Handles delete_w_data through the same routine as undelete_w_data, with the flag set to true for
 * deleting.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报: 删除请求的格子所在的一行数据.
 */
public class WriteDeleteDataAction implements ActionCMD {

	public String getCMD() {
		return "delete_w_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired session is reported through the error handler, and the record routine is not
		// called.
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		InsertUpdateService.smartDeleteOrUndeleteRecord(infor, req, res, true);
	}
}
