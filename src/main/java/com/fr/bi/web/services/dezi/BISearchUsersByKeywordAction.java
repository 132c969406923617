/*
 * Handles the search_users_by_keyword command. It loads every user and keeps those whose real name
 * contains the keyword as a case-sensitive substring. Each match is written to a JSON array as its
 * share JSON, plus a user_access entry computed from the template id and that user's available
 * packages.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.util.BIReportUtils;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BISearchUsersByKeywordAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception{
		
		JSONArray ja = new JSONArray();
		
		String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
		// templateId must parse as a long, otherwise NumberFormatException is thrown before any
		// search runs.
		long rID = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "templateId"));
		List<User> allUsers;
		// An empty keyword skips the scan, so the response is the empty array [].
		if(keyword.length() > 0) {
			allUsers = UserControl.getInstance().findAllUser();
			int allLen = allUsers.size();
			for(int i = 0; i < allLen; i++) {
				User user = allUsers.get(i);
				if(user.getRealname().indexOf(keyword) > -1) {
					JSONObject jo = user.createJSON4Share();
					jo.put("user_access", BIReportUtils.getAccessabilityOfTemplateByUserId(
							rID, BIBusiPackManager.getInstance().loadAllAvailablePackages(user.getId())));
					ja.put(jo);
				}
			}
		}

		WebUtils.printAsJSON(res, ja);
		
	}

	@Override
	public String getCMD() {
		return "search_users_by_keyword";
	}

}
