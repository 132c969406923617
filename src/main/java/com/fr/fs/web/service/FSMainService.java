/*
 * Serves the fs_main op: after data initialization and a privilege vote, it dispatches the request
 * to one of five command actions.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台主页的服务(op=fs_main): 打开目录中的节点, 即时查询, 管理模块与目录的根
 */
public class FSMainService extends AbstractFSAuthService {

	public String actionOP() {
		return "fs_main";
	}

	/**
	 * The command actions this op can reach, shared by all requests.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new FSMainEntryReportAction(),
			new FSMainADHOCReportAction(),
			new FSMainGetModuleItemAction(),
			new FSMainModuleGetRootsAction(),
			new FSMailModuleGetAllReportAction()
	};

	public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
		FSContext.initData();
		// A refused vote handles the response itself and stops the dispatch.
		PrivilegeVote vote = getFSVote(req, res);
		if (!vote.isPermitted()) {
			vote.action(req, res);
			return;
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
