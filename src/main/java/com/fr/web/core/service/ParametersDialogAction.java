/*
 * Answers "parameters_dialog" for the session in the request with the JSON config of its parameter
 * panel, which RTypeService builds from a repository over the request and session.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 参数对话框: 输出会话报表的参数面板配置(JSON), 报表没有参数面板时输出{}.
 */
public class ParametersDialogAction implements ActionCMD {

	public String getCMD() {
		return "parameters_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown or timed-out session ID goes to the error handler instead of getting JSON.
		if (sessionInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		WebUtils.printAsJSON(res, RTypeService.config4ParameterPanel(new ReportRepositoryDeal(req, sessionInfor), true));
	}
}
