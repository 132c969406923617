/*
 * Dispatches the "flash_print" operation without needing a session ID. A request with no "cmd"
 * parameter is rendered straight away as an SWF page. Any other request is handed, together with
 * the six shared action instances, to WebActionsDispatcher.
 */
package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flash打印业务对象.
 */
public class FlashPrintService extends NoSessionIDService {
	/**
	 * One instance of each action, created once and shared by every request, so the actions must
	 * not hold per-request state.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
			new FlashPrintGetSettingAction(),
			new FlashPrintGetInstallPathAction(),
			new FlashPrintGetPageInfoAction(),
			new FlashPrintReportPage2FlashAction(),
			new FlashPrintReportPage2PngAction(),
			new FlashPrintFitPaperAction() };

	public String actionOP() {
		return "flash_print";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionId) throws Exception {
		// A missing or empty cmd goes to a new instance of the SWF page action instead of to the
		// dispatcher.
		if (StringUtils.isEmpty(req.getParameter("cmd"))) {
			// 如果cmd是空的，就执行FlashPrintReportPage2FlashAction。
			new FlashPrintReportPage2FlashAction().actionCMD(req, res);
		} else {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
	}
}
