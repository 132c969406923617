/*
 * Handles requests whose op is "fs_mobile_main": it prepares the platform data, asks for a
 * privilege vote, and only if the vote permits does it pass the request and the three actions in
 * actions to the dispatcher.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端主页的服务(op=fs_mobile_main): 版本检查, 用户能看的全部节点, 打开节点
 */
public class FSMobileMainService extends AbstractFSAuthService {

	public String actionOP() {
		return "fs_mobile_main";
	}

	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
			new FSMainIsOKForMobileAction(),
			new FSMailModuleGetAllReportAction(),
			new FSMainEntryReportAction()
	};

	public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
		FSContext.initData();
		PrivilegeVote vote = getFSVote(req, res);
		// A refused vote writes its own answer through action, and no action in actions is
		// reached.
		if (!vote.isPermitted()) {
			vote.action(req, res);
			return;
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
