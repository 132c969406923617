/*
 * Serves op touchpf by running a LoginAction for each request through OpServiceForOld.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

public class PlatFormTouchService extends OpServiceForOld {

	public String actionOP() {
		return "touchpf";
	}

	protected ActionNoSessionCMD createAction() {
		return new LoginAction();
	}

}
