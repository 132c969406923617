/*
 * Adapter for services needing neither op nor session ID: the four-argument process drops both and
 * calls the two-argument process that subclasses implement.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoSessionIDOPService implements Service {

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionIDInfor) throws Exception {
		
		process(req, res);
		
	}
	
	public abstract void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception;

	
	
}
