/*
 * Answers setAllTitleImageIDs by replacing the whole title image ID list in FSConfig with the JSON
 * array sent in ids. The config is then saved through the current environment, and nothing is
 * written to the response body.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleSetAllTitleImageIDsAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "setAllTitleImageIDs";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		String idsStr = WebUtils.getHTTPRequestParameter(req, "ids");

		JSONArray ids = null;
		// A missing ids parameter and the text null in any letter case both clear the list to an
		// empty array. Any other value is parsed as JSON array text, so ["a","b"] yields two IDs.
		if("null".equalsIgnoreCase(idsStr) || idsStr == null){
			ids = new JSONArray();
		}
		else{
			ids = new JSONArray(idsStr);
		}

		FSConfig.getInstance().setAllFSTitleImageIDs(ids);
		// The write comes after the setter, so the saved resource holds the new list.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

}
