/*
 * Answers setTitleImageID for users with the title privilege. It stores the single id parameter as
 * the FS title image ID in FSConfig and saves the config, writing no response body.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleSetTitleImageIDAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "setTitleImageID";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		String imageID = WebUtils.getHTTPRequestParameter(req, "id");

		// The text null in any letter case becomes a real null before storing, the same value a
		// missing parameter already yields. Either way the stored title image ID is cleared to
		// null.
		if("null".equalsIgnoreCase(imageID)){
			imageID = null;
		}

		FSConfig.getInstance().setImageID4FSTitle(imageID);
		// Saving comes after the setter so the written config carries the new ID.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
}
