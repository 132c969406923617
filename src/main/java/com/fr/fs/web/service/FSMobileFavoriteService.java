/*
 * Serves the fs_mobile_favorite op: after data initialization and a privilege vote, it dispatches
 * to the list, add or remove favorite actions.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端收藏的服务(op=fs_mobile_favorite): 列出, 加入与去掉当前用户收藏的节点
 */
public class FSMobileFavoriteService extends AbstractFSAuthService {

	public String actionOP() {
		return "fs_mobile_favorite";
	}

	/**
	 * The three favorite commands this op can reach, shared by all requests.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new FSMobileFavoriteGetAllAction(),
			new FSMobileFavoriteAddAction(),
			new FSMobileFavoriteRemoveAction()
	};

	public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
		FSContext.initData();
		// A refused vote writes its own response, and no favorite action runs.
		PrivilegeVote vote = getFSVote(req, res);
		if (!vote.isPermitted()) {
			vote.action(req, res);
			return;
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
