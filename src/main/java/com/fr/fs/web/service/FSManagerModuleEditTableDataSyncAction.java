/*
 * Handles editTableDataSync: after a privilege check, it parses the posted JSON into the table
 * data control singleton, re-initializes it if it is the active control, saves FSConfig and writes
 * the success flag as text.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存数据集同步的设置(参数tabledatasync是设置的JSON); 正在同步时重新初始化
 */
public class FSManagerModuleEditTableDataSyncAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "editTableDataSync";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}
		TableDataDAOControl control = TableDataDAOControl.getInstance();
		// The settings are parsed whether or not dataset sync is currently active.
		control.parseJSON(new JSONObject(WebUtils.getHTTPRequestParameter(req, "tabledatasync")));
		boolean success = control.hasSetTableDataSync();
		// init runs only when the settings are complete and this control is the active one;
		// otherwise success stays as hasSetTableDataSync reported.
		if (success && FSConfig.getInstance().getControl() == control) {
			success = control.init();
		}
		// The configuration is written in every case, even when success is false.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(String.valueOf(success));
		pw.flush();
		pw.close();
	}
}
