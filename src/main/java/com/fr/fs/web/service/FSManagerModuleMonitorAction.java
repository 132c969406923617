/*
 * Answers the module_monitor command by rendering the embedded monitor form for a user who holds
 * the monitor module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.FormletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleMonitorAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// A refused user gets NoPrivilegeException before any form is created or written.
		if(!ModuleControl.getInstance().hasMonitorModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		// The joined path is /com/fr/fs/web/form/fsserver_monitor.form, and the empty map passes
		// the form no parameters.
		FormletDealWith.dealWithFormlet(req, res, ReportletUtils.createEmbeddedFormlet(
				new StringBuffer().append("/com/fr/fs/web/form/").append("fsserver_monitor.form").toString(), 
				Collections.EMPTY_MAP
		));
	}
	
	public String getCMD() {
		return "module_monitor";
	}
}
