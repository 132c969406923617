/*
 * Answers module_server by rendering the server settings form for users with the server settings
 * privilege. The requested tab is passed through to the form as a parameter.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.FormletDealWith;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleServerAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasServerSettingsModulePrivilege(userID)){
			//没权限,不让请求
			throw new NoPrivilegeException();
		}
		
		String formName = "fsserver.form";
		
		// tabIndex picks the tab the form opens on. When the request omits it the form gets "0";
		// any supplied value, such as "2", is passed on unchanged and is not checked to be a
		// number.
		String config = WebUtils.getHTTPRequestParameter(req, "tabIndex");
		
		Map paraMap = new HashMap();
		paraMap.put("tabIndex", config == null ? "0" : config);
		
		// The joined path is /com/fr/fs/web/form/fsserver.form, built from formName.
		FormletDealWith.dealWithFormlet(req, res, ReportletUtils.createEmbeddedFormlet(
			new StringBuffer().append("/com/fr/fs/web/form/").append(formName).toString(),
			paraMap
        ));
    }

	public String getCMD() {
		return "module_server";
	}
}
