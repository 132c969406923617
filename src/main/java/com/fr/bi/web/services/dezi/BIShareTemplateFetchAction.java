/*
 * Answers "share_template_fetch" with the users a BI report is shared with, read from the shared
 * report DAO by the numeric "template_id", as [{id, username, realname}].
 */
package com.fr.bi.web.services.dezi;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The users the BI report "template_id" is shared to: [{id, username, realname}].
 */
public class BIShareTemplateFetchAction extends AbstractBIDeziAction {

	public String getCMD() {
		return "share_template_fetch";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// A missing or non-numeric template_id makes Long.parseLong throw NumberFormatException.
		long reportId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "template_id"));
		User[] users = FSConfig.getInstance().getControl().getBISharedReportDAO().findUsersByReportId(reportId);
		JSONArray ja = new JSONArray();
		// A null user array counts as no users, giving [].
		for (int i = 0; users != null && i < users.length; i++) {
			ja.put(new JSONObject().put("id", users[i].getId()).put("username", users[i].getUsername())
					.put("realname", users[i].getRealname()));
		}
		WebUtils.printAsJSON(res, ja);
	}
}
