/*
 * Handles update_session by passing the request's session id to SessionDealWith.updateSessionID;
 * it reads no parameters and writes no response.
 */
package com.fr.bi.web.services.dezi;

import com.fr.web.core.service.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIUpadateSessionAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		SessionDealWith.updateSessionID(sessionID);
	}

	@Override
	public String getCMD() {
		return "update_session";
	}

}
