/*
 * Reports whether the current user is an administrator as JSON with string values, isAdmin true or
 * false. Only the user ID -999 yields true.
 */
package com.fr.bi.web.services.dezi;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIJudgeAdminAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "judge_isAdmin";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		
		long currentUserID = ServiceUtils.getCurrentUserID(req);
		
		JSONObject jo = new JSONObject();
		if(currentUserID == -999){
			jo.put("isAdmin", "true");
		} else {
			jo.put("isAdmin", "false");
		}
		// The object is written through its string form on a raw PrintWriter instead of
		// printAsJSON.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(jo);
		pw.flush();
		pw.close();
	}

}
