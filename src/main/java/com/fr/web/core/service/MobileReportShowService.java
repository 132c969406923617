/*
 * Renders the mobile report page for an existing report session: it looks up the session, disables
 * caching, adds a mobile_action script snippet to the page-template context and writes the page
 * through ReportletDealWith.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileReportShowService implements Service {

	public MobileReportShowService() {
		super();
	}

	public String actionOP() {
		return "mobile_reportshow";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionIDInfor) throws Exception {
		ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionIDInfor);
		// An unknown session ID ends the request with an empty response.
		if (sessionInfor == null) {
			return;
		}
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		// Expires set to -10 ms, a date before the epoch, marks the page as already expired.
		res.setDateHeader("Expires", -10);
		Map config = new HashMap();
		config.put("mobile_action",
				"this._createMobileMiniDown(); contentPane.noClossSession = true;");
		Map parsedContext = ReportWebUtils.context4PolicyPaneTpl(req,
				sessionInfor, sessionInfor.getPolicy(), config);
		try {
			ReportletDealWith.dealWithPageTemplate(req, res, parsedContext,
					false, sessionInfor);
		} catch (IOException ex) {
			// Write failures are logged here rather than rethrown.
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
	}

}
