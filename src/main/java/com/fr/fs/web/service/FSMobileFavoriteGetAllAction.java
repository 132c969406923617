/*
 * Handles favorite_getall: lists the user's favorite nodes and writes a JSON array with the
 * configuration of each entry that still exists and that the user may still access.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户收藏的节点中他仍能看到的, 每个是节点的JSON
 */
public class FSMobileFavoriteGetAllAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "favorite_getall";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		PrintWriter out = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		List nodes = FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			FavoriteNode node = (FavoriteNode) nodes.get(i);
			// Favorites whose entry is gone or no longer permitted are skipped, not deleted.
			Entry entry = EntryControl.getInstance().getEntry(node.getType(), node.getEntryid());
			if (entry != null && UserControl.getInstance().hasEntryPrivilege(userID, node.getType(), node.getEntryid())) {
				ja.put(entry.createJSONConfig());
			}
		}
		out.print(ja.toString());
		out.flush();
		out.close();
	}
}
