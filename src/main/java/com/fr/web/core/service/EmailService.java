/*
 * Handles requests for the fr_email operation by passing the requested command name to the
 * dispatcher together with three email actions.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailService implements Service {

	@Override
	public String actionOP() {
		return "fr_email";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String SessionID, String toActionCMD) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, toActionCMD, actions);
	}
	/**
	 * These static action instances are created once and shared by every request, so all three
	 * serve concurrent calls.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
		new EmailDealWithAction(),
        new EmailGetContactsNameAction(),
        new EmailSentAction()
	};
}
