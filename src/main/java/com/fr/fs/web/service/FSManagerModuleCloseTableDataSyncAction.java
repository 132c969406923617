/*
 * Handles closeTableDataSync: with the custom module privilege, it switches the platform's active
 * control back to the HSQLDB control and writes setControl's result as "true" or "false".
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 停止数据集同步, 回到平台库
 */
public class FSManagerModuleCloseTableDataSyncAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "closeTableDataSync";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		// Without the custom module privilege, NoPrivilegeException is thrown and the control
		// stays unchanged.
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}
		boolean success = FSConfig.getInstance().setControl(HSQLDBDAOControl.getInstance());
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(String.valueOf(success));
		pw.flush();
		pw.close();
	}
}
