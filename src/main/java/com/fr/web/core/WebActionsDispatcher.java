package com.fr.web.core;

import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request of a service to the action that its "cmd" parameter names.
 */
public class WebActionsDispatcher {

	private WebActionsDispatcher() {
	}

	/**
	 * Runs the action whose command is the request's "cmd", on the session sessionID.
	 */
	public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions) throws Exception {
		ActionCMD action = findAction(WebUtils.getHTTPRequestParameter(req, "cmd"), actions);
		if (action == null) {
			notFound(req, res);
			return;
		}
		action.actionCMD(req, res, sessionID);
	}

	/**
	 * Runs the action whose command is the request's "cmd".
	 */
	public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
		ActionNoSessionCMD action = (ActionNoSessionCMD) findAction(WebUtils.getHTTPRequestParameter(req, "cmd"), actions);
		if (action == null) {
			notFound(req, res);
			return;
		}
		action.actionCMD(req, res);
	}

	private static ActionCMD findAction(String cmd, ActionCMD[] actions) {
		if (actions == null || StringUtils.isEmpty(cmd)) {
			return null;
		}
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != null && cmd.equals(actions[i].getCMD())) {
				return actions[i];
			}
		}
		return null;
	}

	private static void notFound(HttpServletRequest req, HttpServletResponse res) {
		ErrorHandlerHelper.getErrorHandler().error(req, res,
				"Can't find the cmd: \"" + WebUtils.getHTTPRequestParameter(req, "cmd") + "\" of op: \""
						+ WebUtils.getHTTPRequestParameter(req, "op") + "\".");
	}
}
