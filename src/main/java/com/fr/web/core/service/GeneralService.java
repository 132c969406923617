/*
 * Root-only entry point for the "fr_utils" operation: process checks root privilege, then hands
 * the request and the static list of no-session actions to WebActionsDispatcher.
 * getReportletsOfCurrentEnv separately builds a JSON tree of template files by walking the current
 * environment's file listing recursively.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * General utility service, available to the root user only.
 */
public class GeneralService extends NoSessionIDService {

	private static ActionNoSessionCMD[] actions = {
			new GeneralServerTableDataNameAction(),
			new GeneralServerTableDataColumnAction(),
			new GeneralServerShowAvailableFontsAction(),
			new GeneralServcerShowAvailableReportletsAction(),
			new GeneralServerGCAction() // 垃圾回收
	};

	/**
	 * 返回要处理的操作符。
	 * 
	 * @return 要处理的操作符。
	 */
	public String actionOP() {
		return "fr_utils";
	}

	/**
	 * 会话服务处理。
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param sessionID
	 *            会话ID。
	 * @exception Exception
	 *                servlet异常。
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		// When the root check fails the method returns without dispatching, so no action in the
		// list runs.
		if (!PrivilegeManager.checkIsRoot(req, res)) {
			return;
		}

		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

	/**
	 * 递归读取reportlets目录下的.cpt报表
	 * 
	 * @param reportletPath
	 *            当前的路径
	 * @param generator
	 *            ID发生器。
	 */
	public static JSONArray getReportletsOfCurrentEnv(String reportletPath,
			IdGenerator generator) {
		JSONArray jaNodes = new JSONArray();
		FileNode[] fns = null;
		try {
			fns = FRContext.getCurrentEnv().listFile(reportletPath);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// A listing failure is only logged and leaves fns null, so an unreadable path yields an
		// empty array instead of an exception.
		if (fns == null || fns.length == 0) {
			return jaNodes;
		}

		for (int i = 0; i < fns.length; i++) {
			FileNode fn = fns[i];
			if (ComparatorUtils.equals(fn.getName(), ".svn")) {
				continue;
			}

			if (!fn.isDirectory()) {
				int nIndex = fn.getName().lastIndexOf(".");
				// Only files whose extension is something other than .cpt are skipped: "a.cpt" is
				// kept, "a.xls" dropped, and a name with no dot such as "README" is kept;
				// directories always pass.
				if (nIndex >= 0
						&& !ComparatorUtils.equals(fn.getName().substring(nIndex), ".cpt")) {					
					continue;
				}
			}

			// Strips "reportlets" plus one separator character, so an env path
			// "reportlets/demo/a.cpt" becomes "demo/a.cpt".
			String relativePath = fn.getEnvPath().substring(
					"reportlets".length() + 1);

			JSONObject jo = new JSONObject();
			jaNodes.put(jo);
			try {
				jo.put("id", generator.generateId());
				jo.put("text", fn.getName());
				jo.put("reportletPath", relativePath);
				jo.put("complete", true);
				jo.put("showcheck", true);
				jo.put("isexpand", false);
				if (fn.isDirectory()) {
					jo.put("hasChildren", true);
					// Children draw their ids from the same generator as their parents, and
					// directories get their subtree under "ChildNodes".
					jo.put("ChildNodes", getReportletsOfCurrentEnv(fn.getEnvPath(), generator));
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return jaNodes;
	}

}
