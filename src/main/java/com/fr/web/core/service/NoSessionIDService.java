/*
 * Adapter for services that ignore the session ID: the four-argument process drops it and passes
 * request, response and op to the abstract three-argument process.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoSessionIDService implements Service {

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionIDInfor) throws Exception {
		
		process(req, res, op);
		
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception;
	
	
	
}
