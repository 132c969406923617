/*
 * Answers "pm_view_session" with a JSON array holding one object for each live session, as built
 * by SessionDealWith.getVisitInforFromSession.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查看当前的会话: 每个会话显示的模板, ip, 用户和开始时间.
 */
public class PlatformViewSessionAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Sessions that timed out or are not SessionIDInfor are already left out of this list; an
		// empty list gives "[]".
		List visits = SessionDealWith.getVisitInforFromSession();
		JSONArray ja = new JSONArray();
		for (int i = 0; i < visits.size(); i++) {
			ja.put(visits.get(i));
		}
		WebUtils.printAsJSON(res, ja);
	}

	public String getCMD() {
		return "pm_view_session";
	}
}
