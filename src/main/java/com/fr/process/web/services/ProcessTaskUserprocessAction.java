/*
 * Serves the "userprocess" command. It reads the current user's platform privileges of kind
 * "process" and walks every cached process definition. It returns an id/name JSON object only for
 * definitions whose id is in that privilege set.
 */
package com.fr.process.web.services;

import com.fr.fs.cache.UserCache;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取当前用户拥有任务的流程
 * 
 * 
 */

public class ProcessTaskUserprocessAction extends ActionNoSessionCMD {
	/**
	 * 返回当前用户有权限的流程
	 *
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		Set set = UserCache.getAllPlatePrivileges(userID, "process");
		ProcessDefineCache cache = ProcessDefineCache.getInstance();
		ProcessOB[] processOBs = cache.getAllProcess();

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < processOBs.length; i++) {
			// The id is boxed as a Long before the lookup, so it matches only when the set holds
			// Long values; processes outside the set are skipped.
			if (!set.contains(new Long(processOBs[i].getId()))) {
				continue;
			}

			JSONObject j = new JSONObject();
			j.put("id", processOBs[i].getId());
			j.put("name", processOBs[i].getName());
			jsonArray.put(j);
		}
		ProcessServiceUtils.writeBack(res, jsonArray.toString());
	}

	/**
	 * 获取CMD
	 *
	 * @return CMD
	 */
	public String getCMD() {
		return "userprocess";
	}
}
