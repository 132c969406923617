package com.fr.bi.design.session;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the BI design pane shows: a design session of the user logged in to the platform.
 */
public class BIWeblet implements Weblet {

	/**
	 * SessionDealWith gives the address of the client here and the session its ID afterwards.
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
		// The session belongs to the user the platform finds logged in for this request.
		return new BIDesignSessionIDInfo(remoteAddress, this, ServiceUtils.getCurrentUserID(req));
	}

	public boolean isForm() {
		return false;
	}

	public boolean isChart() {
		return false;
	}

	public boolean isSessionOccupy() {
		return true;
	}

	/**
	 * Writes the widgets of the design session named by the request ("sessionID") as HTML, once
	 * the session has taken the latest report settings.
	 */
	public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Object info = SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
		// An unknown ID, or a session of another kind, writes nothing and leaves the response
		// empty.
		if (info instanceof BIDesignSessionIDInfo) {
			((BIDesignSessionIDInfo) info).writeSheetContent(req, res);
		}
	}
}
