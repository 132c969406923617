package com.fr.stable.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of the server, found by the request's "op" parameter.
 */
public interface Service {

	/**
	 * The "op" this service answers.
	 */
	public String actionOP();

	/**
	 * Handles a request of this service's op; sessionID is the request's "sessionID" parameter.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
