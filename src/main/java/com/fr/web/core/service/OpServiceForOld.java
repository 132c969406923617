/*
 * Adapts one ActionNoSessionCMD into an op service whose process runs that action, ignoring op.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OpServiceForOld extends NoSessionIDService {
	
	private ActionNoSessionCMD action;
	
	public OpServiceForOld(){
		super();
		// Runs before subclass field initializers, so createAction must not depend on subclass
		// fields.
		this.action = createAction();
	}
	
	protected abstract ActionNoSessionCMD createAction();

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
		this.action.actionCMD(req, res);
	}
}
