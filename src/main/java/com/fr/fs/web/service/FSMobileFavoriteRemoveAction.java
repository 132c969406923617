/*
 * Handles favorite_remove: finds the user's favorite for the given entry and deletes it by its
 * node id.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 去掉收藏的节点: 参数id同favorite_add
 */
public class FSMobileFavoriteRemoveAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "favorite_remove";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		PrintWriter out = WebUtils.createPrintWriter(res);
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// Parses the parameter as favorite_add does, so the same formats throw.
		FavoriteNode node = FSMobileFavoriteAddAction.find(userID, Integer.parseInt(id.substring(0, 1)), Long.parseLong(id.substring(1)));
		// Writes false when nothing was favorited; otherwise it writes the DAO's deleteByID
		// result.
		out.print(node != null && FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(node.getId()));
		out.flush();
		out.close();
	}
}
