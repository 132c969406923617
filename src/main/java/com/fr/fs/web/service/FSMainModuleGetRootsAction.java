/*
 * Builds the JSON array for the home page roots: first the top-level folders the user may see,
 * each marked with type folder, then the module nodes from ModuleControl, each marked with type
 * module. The action writes this array as text, and getCatalogInfo is public and static, so it can
 * also be called without a request.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.ModuleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 主页左侧的根: 用户能看到的目录顶层文件夹(type为folder), 以及他有权限的管理模块(type为module)
 */
public class FSMainModuleGetRootsAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "module_getroots";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
		out.print(getCatalogInfo(ServiceUtils.getCurrentUserID(req)).toString());
		out.flush();
		out.close();
	}

	public static JSONArray getCatalogInfo(long userID) throws Exception {
		// Data initialization runs before the entry cache is read.
		FSContext.initData();
		JSONArray ja = new JSONArray();
		FolderEntry[] folders = EntryCache.getRootNode().getShowFolderEntrys(userID);
		for (int i = 0; i < folders.length; i++) {
			// Folders come first in the array, in the order getShowFolderEntrys returns them.
			ja.put(folders[i].createJSONConfig().put("type", "folder"));
		}
		// Module information is requested for id -1L and this user.
		JSONArray modules = ModuleControl.getInstance().getModuleNodeShowInfo(-1L, userID);
		for (int i = 0; i < modules.length(); i++) {
			// Each module object is changed in place by adding the type key before it is appended.
			ja.put(((JSONObject) modules.get(i)).put("type", "module"));
		}
		return ja;
	}
}
