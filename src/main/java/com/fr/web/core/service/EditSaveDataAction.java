/*
 * Handles the "save_e_data" command. It looks up the request's session and, while it is alive,
 * passes the request to the inherited saveData and then answers "success"; an unknown or timed-out
 * ID gets the error page instead.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编辑: 把客户端的修改("editReportXML")存进会话的报表, 不保存成文件; 输出success.
 */
public class EditSaveDataAction extends SaveDataAction implements ActionCMD {

	public String getCMD() {
		return "save_e_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor impl = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (impl == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		// "success" is written only after saveData returns, so an exception thrown there means no
		// success answer is sent.
		saveData(impl, req, res);
		WebUtils.printAsString(res, "success");
	}
}
