/*
 * Answers the module_title command by sending the title settings page template to users who hold
 * the title privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleTitleSetAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "module_title";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// The same title privilege guards every title, home page and login image command in this
		// package.
		if(!ModuleControl.getInstance().hasFSTitlePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		WebUtils.dealWithTemplate("/com/fr/fs/web/fs_title.html", res);
	}
}
