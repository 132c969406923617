/*
 * Answers tableDataSync_menu with a JSON array that describes the current sync control type, for
 * users with the custom module privilege. A type of 0 or 1 yields one object, for example
 * [{"controlType":1}]; any other type yields [].
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示当前的菜单是否有同步选项
 *
 */
public class FSManagerModuleTableDataSyncMenuAction extends
		ActionNoSessionCMD {
	
	public String getCMD() {
		return "tableDataSync_menu";
	}
	
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		//判断权限
		long userID = ServiceUtils.getCurrentUserID(req);
		// A refused user does not get NoPrivilegeException as in the other manager actions. The
		// method returns early and the response gets no body.
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			//没权限,不让请求
			return;
		}
		JSONArray ja = new JSONArray();
		
		// getControl() is used without a null check, so FSConfig must hold a control whenever this
		// command runs.
		int type = FSConfig.getInstance().getControl().getControlType();
		
		if(type == 0){
			JSONObject jo = new JSONObject();
			jo.put("controlType", 0);
			ja.put(jo);
		}
		else if(type == 1){
			JSONObject jo = new JSONObject();
			jo.put("controlType", 1);
			ja.put(jo);
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
    	pw.write(ja.toString());
    	pw.flush();
    	pw.close();
	}

}
