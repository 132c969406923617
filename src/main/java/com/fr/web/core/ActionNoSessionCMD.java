package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action of a service, chosen by the request's "cmd" parameter, that needs no session.
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

	public abstract String getCMD();

	/**
	 * Subclasses implement this form; the other form ignores its session ID and calls this one.
	 */
	public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

	/**
	 * The session is not needed: the action runs on the request alone.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		actionCMD(req, res);
	}
}
