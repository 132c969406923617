/*
 * Command "modifysort": after the report manager check, sort walks the comma-separated ids in
 * order and checks the user's privilege on each entry. It saves each BaseEntry with its list
 * position as sort index. The folder command reuses sort with a fixed type.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按给出的次序排列同一文件夹中的节点: 参数entryIds是以逗号分开的类型与id, 例如21,13
 */
public class FSModifyForSortAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "modifysort";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long who = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(who)) {
			throw new NoPrivilegeException();
		}
		sort(WebUtils.getHTTPRequestParameter(req, "entryIds"), -1, who);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(true);
		writer.flush();
		writer.close();
	}

	/**
	 * 依次把节点的sortindex设为0, 1, 2…
	 * @param type 节点的类型; 小于0时类型在每项的第一位
	 */
	static void sort(String ids, int type, long who) throws Exception {
		// Null or blank input changes nothing and still leads to the answer true.
		if (ids == null || ids.trim().length() == 0) {
			return;
		}
		String[] items = ids.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			// When type is below 0, the first character is the type and the rest is the id: "21"
			// gives type 2 and id 1, and "313" gives type 3 and id 13.
			int entryType = type < 0 ? Integer.parseInt(item.substring(0, 1)) : type;
			long id = Long.parseLong(type < 0 ? item.substring(1) : item);
			// A refused entry throws partway through the list, and the entries before it keep
			// their new index because each one is saved as the loop reaches it.
			if (!UserControl.getInstance().hasEntryPrivilege(who, entryType, id)) {
				throw new NoPrivilegeException();
			}
			Entry entry = EntryControl.getInstance().getEntry(entryType, id);
			if (entry instanceof BaseEntry) {
				((BaseEntry) entry).setSortindex(i);
				EntryControl.getInstance().saveOrUpdateEntry(entry);
			}
		}
	}
}
