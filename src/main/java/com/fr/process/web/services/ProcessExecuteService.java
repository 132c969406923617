/*
 * Registers the web op "process_exe" and hands every request, together with a fixed array of four
 * no-session actions, to WebActionsDispatcher.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessExecuteService extends NoSessionIDService {
	
	/**
	 * Static, so one set of action instances is built when the class loads and is shared by all
	 * requests.
	 */
	private static ActionNoSessionCMD[] actions = {
			new ProcessExecuteContinueAction(),
			new ProcessExecuteParaValuesAction(),
			new ProcessExecuteShowBookAction(),
			new ProcessExecuteSeeJobAction(),
	};

	public String actionOP() {
		return "process_exe";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {

		// The sessionID argument is not passed on; the dispatcher gets only the request, the
		// response and the action array.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
