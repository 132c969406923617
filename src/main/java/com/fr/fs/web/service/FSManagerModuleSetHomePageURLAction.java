/*
 * Answers setHomePageURL by storing the url parameter as the home page URL in FSConfig, saving the
 * config and replying with the text success.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleSetHomePageURLAction extends
		ActionNoSessionCMD {

	public String getCMD() {
		return "setHomePageURL";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}

		String imageURL = WebUtils.getHTTPRequestParameter(req, "url");

		// The value is stored as received, with no "null" text filtering. A missing parameter
		// passes null to the setter.
		FSConfig.getInstance().setHomePageURL(imageURL);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

		PrintWriter pw = WebUtils.createPrintWriter(res);
		// success is written only after the save returns; an exception from writeResource leaves
		// the body unwritten.
		pw.write("success");
		pw.flush();
		pw.close();
		return;
	}

}
