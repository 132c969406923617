/*
 * Writes a JSON object describing dataset synchronization for users with the custom module
 * privilege: whether it is the active control, and its current settings.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据集同步的状态: open(是否正在同步)与设置
 */
public class FSManagerModuleGetTableDataSyncStateAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getTableDataSyncState";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(ServiceUtils.getCurrentUserID(req))) {
			throw new NoPrivilegeException();
		}
		JSONObject jo = new JSONObject();
		// open is true only when the active control's type is TABLEDATA.
		jo.put("open", FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.TABLEDATA);
		// The settings come from the table data control singleton and are included even when sync
		// is not active.
		jo.put("setting", TableDataDAOControl.getInstance().createJSON());
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(jo.toString());
		pw.flush();
		pw.close();
	}
}
