package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action of a service, chosen by the request's "cmd" parameter, that works on the session the
 * request names.
 */
public interface ActionCMD {

	public String getCMD();

	/**
	 * Runs the action on the session that has this ID.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
