/*
 * Registers under the print_preview operation and forwards each request, by its command string,
 * either to the action that builds the preview page or to the one that reads its content.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Print Preview Service
 */
public class PrintPreviewService implements Service {
	/**
	 * Instances shared by all requests; the dispatcher selects one by matching the command against
	 * each getCMD value.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
			new PrintPreviewInitAction(),
			new PrintPreviewReadContentAction()
	};

	public PrintPreviewService() {
	}

	@Override
	public String actionOP() {
		return "print_preview";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo, String actionCMD)
			throws Exception {
		//转发action
		WebActionsDispatcher.dealForActionCMD(req, res, actionCMD, actions);
	}

}
