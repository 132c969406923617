/*
 * Handles the removefolder command. It requires the report manager module privilege and entry
 * privilege on type 0 with the given id, deletes through EntryControl, and writes true or false to
 * the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除文件夹(参数id)连同其下的节点
 */
public class FSEntryRemoveFolderAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "removefolder";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long who = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(who)) {
			throw new NoPrivilegeException();
		}
		// A missing or non-numeric id throws NumberFormatException before anything is deleted.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
		if (!UserControl.getInstance().hasEntryPrivilege(who, 0, id)) {
			throw new NoPrivilegeException();
		}
		// Uses the same type 0 as the privilege check above; the written result is EntryControl's
		// return value.
		boolean deleted = EntryControl.getInstance().deleteEntry(0, id);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(deleted);
		writer.flush();
		writer.close();
	}
}
