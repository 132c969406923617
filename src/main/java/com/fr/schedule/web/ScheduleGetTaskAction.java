/*
 * Prints EntryManager's task list for the entry named by the "reportId" parameter. Two checks come
 * first, and each throws NoPrivilegeException on failure: the user needs report-manager module
 * privilege, and UserControl.hasEntryPrivilege must pass with code 2 for that entry.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获得任务相关的信息
 * 
 */
public class ScheduleGetTaskAction extends ActionNoSessionCMD{
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userID = ServiceUtils.getCurrentUserID(req);
        // 无定时任务管理权限，打回
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }
		// The writer is opened before the id is parsed and the entry is checked, so those failures
		// throw after it exists but before anything is printed.
		PrintWriter out = WebUtils.createPrintWriter(res);
		
		String entryId = req.getParameter("reportId");
		// A missing or non-numeric reportId makes Long.parseLong throw NumberFormatException.
		long reportId = Long.parseLong(entryId);
		if (!UserControl.getInstance().hasEntryPrivilege(userID, 2, reportId)) {
            throw new NoPrivilegeException();
        }
		
		out.print(EntryManager.getTasks(reportId).toString());

		
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "se_gettask";
	}

}
