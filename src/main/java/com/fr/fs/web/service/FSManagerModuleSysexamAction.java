/*
 * Answers the module_sysexam command by sending the system exam page template to users with the
 * system exam module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleSysexamAction extends ActionNoSessionCMD {
	
	/**
	 * getCMD returns this static field rather than a literal, so changing it renames the command.
	 */
	private static String actionCmd = "module_sysexam";

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasSysExamModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		
		// The template goes out without a parameter map, unlike the sync edit page.
		WebUtils.dealWithTemplate("/com/fr/fs/web/fs_sysexam.html", res); 
    }

	public String getCMD() {
		return actionCmd;
	}
}
