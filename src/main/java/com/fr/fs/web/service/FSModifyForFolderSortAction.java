/*
 * Command "modifyfoldersort": it checks that the current user has the report manager module
 * privilege, orders folders by passing folderIds to FSModifyForSortAction.sort, and answers true.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按给出的次序排列同一文件夹中的下级文件夹: 参数folderIds是以逗号分开的文件夹id
 */
public class FSModifyForFolderSortAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "modifyfoldersort";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long who = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(who)) {
			throw new NoPrivilegeException();
		}
		// Type 0 makes sort read each item as a plain id, and the list position becomes the index,
		// so "7,3" gives folder 7 index 0 and folder 3 index 1.
		FSModifyForSortAction.sort(WebUtils.getHTTPRequestParameter(req, "folderIds"), 0, who);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(true);
		writer.flush();
		writer.close();
	}
}
