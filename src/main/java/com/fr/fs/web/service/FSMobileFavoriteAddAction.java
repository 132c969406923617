/*
 * Handles favorite_add: it parses the combined type-and-id parameter, and saves a new FavoriteNode
 * only if the user has privilege on that entry and has not already favorited it. The static find
 * helper is shared with the remove action.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 收藏一个节点: 参数id是类型与id连起来, 例如13是类型1的3号; 没有权限或已收藏时不加
 */
public class FSMobileFavoriteAddAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "favorite_add";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		PrintWriter out = WebUtils.createPrintWriter(res);
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// The first character is the type and the rest is the entry id, so "13" gives type 1 and
		// id 3; only single-digit types fit, and an empty or non-numeric parameter throws.
		int type = Integer.parseInt(id.substring(0, 1));
		long entryID = Long.parseLong(id.substring(1));
		boolean added = false;
		if (UserControl.getInstance().hasEntryPrivilege(userID, type, entryID) && find(userID, type, entryID) == null) {
			FavoriteNode node = new FavoriteNode(userID, type, entryID);
			FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(node);
			// Success is judged by the node having a non-negative id after the DAO's save.
			added = node.getId() >= 0;
		}
		out.print(added);
		out.flush();
		out.close();
	}

	/**
	 * 用户对某节点的收藏, 没有时为null
	 */
	static FavoriteNode find(long userID, int type, long entryID) throws Exception {
		List nodes = FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
		// A null list from the DAO counts as no favorites.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			FavoriteNode node = (FavoriteNode) nodes.get(i);
			if (node.getType() == type && node.getEntryid() == entryID) {
				return node;
			}
		}
		return null;
	}
}
