/*
 * Answers the module_register command by rendering the embedded registration info form for a user
 * who holds the register info module privilege.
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

public class FSManagerModuleRegisterAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// A refused user gets NoPrivilegeException before any form is built.
		if(!ModuleControl.getInstance().hasRegisterInfoModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		// The joined path is /com/fr/fs/web/form/fsserver_register.form; the empty map gives the
		// form no parameters.
		FormletDealWith.dealWithFormlet(req, res, ReportletUtils.createEmbeddedFormlet(
				new StringBuffer().append("/com/fr/fs/web/form/").append("fsserver_register.form").toString(), 
				Collections.EMPTY_MAP
		));
	}

	public String getCMD() {
		return "module_register";
	}
	
	
}
