/*
 * Holds one process-wide LoginUIExecutor and forwards createLoginUI to it; registerUIExecuter
 * replaces that executor, and until it is called the no-op DEFAULT runs.
 */
package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginUIFactory {
	private LoginUIFactory() {
	}

	private static LoginUIExecutor executer = LoginUIExecutor.DEFAULT;
	
	public static void registerUIExecuter(LoginUIExecutor executer){
		LoginUIFactory.executer = executer;
	}

	public static void createLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
		executer.exeLoginUI(req, res);
	}
}
