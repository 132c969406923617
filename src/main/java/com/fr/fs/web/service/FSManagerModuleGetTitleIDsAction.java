/*
 * Answers the getTitleImageIDs command for users who hold the title privilege. It writes the title
 * image IDs held in FSConfig, as their toString text, straight into the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取服务器上的所有图片id
 */
public class FSManagerModuleGetTitleIDsAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getTitleImageIDs";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// The check comes before the writer is created, so a refused request throws
		// NoPrivilegeException and nothing is written to the response.
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);

		String imageIDString = FSConfig.getInstance().getTitleImageIDs4FS().toString();

		pw.write(imageIDString);
		pw.flush();
		pw.close();
		return;
	}
}
