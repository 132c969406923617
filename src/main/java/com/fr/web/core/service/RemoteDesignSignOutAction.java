/*
 * Handles the r_sign_out command by removing the id parameter from the user registry. It replies
 * with JSON holding "res", the boolean the registry returns, or "exp" if unregistering throws.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSignOutAction extends ActionCMD4RemoteNoFile {

	public String getCMD() {
		return "r_sign_out";
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object forLock) 
		throws Exception{
		//得到用户的ID
		String uuid = WebUtils.getHTTPRequestParameter(req,"id");
		// The name is looked up before unregistering so it can still be logged afterward. For an
		// unknown id it may be null and is logged as "[null]".
		String userName = env.getUserName(uuid);
		JSONObject jsonObj = new JSONObject();
		try {
			// Boolean.valueOf boxes the primitive result so the JSON carries true or false.
			jsonObj.put("res", Boolean.valueOf(env.unRegUserID(uuid)));
			FRContext.getLogger().info(new StringBuffer().append("Successfully sign out ----USER:[").append(userName).append("].").toString());
		} catch (Exception exp) {
			jsonObj.put("exp", exp.getMessage());
			FRContext.getLogger().error(new StringBuffer().append("Failed to sign out ----USER:[").append(userName).append("].").toString());
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.println(jsonObj.toString());
		pw.flush();
		pw.close();
	}

}
