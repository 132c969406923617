/*
 * Adapter for services that ignore the op argument: the four-argument process forwards request,
 * response and session ID to a three-argument process that subclasses implement.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoOPService implements Service {

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionIDInfor)
			throws Exception {
		
		process(req, res, sessionIDInfor);
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor)
			throws Exception;
}
