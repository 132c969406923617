/*
 * Handles the remove_ac_data command by removing one named ad hoc data entry from the shared
 * DatasourceManager and persisting the change.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除存储的数据
 *
 */

public class ADHOCRemoveDataAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		DatasourceManager mgr = DatasourceManager.getInstance();
		mgr.removeADHOC(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dataname")));		
		// The removal only changes the in-memory manager, and this write hands the whole manager
		// to the current environment to store it.
		FRContext.getCurrentEnv().writeResource(mgr); 

	}

	public String getCMD(){
		return "remove_ac_data";
	}
}
