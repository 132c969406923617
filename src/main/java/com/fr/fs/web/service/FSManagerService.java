/*
 * Serves the fs_manager operation. After loading FS context data, it asks getFSVote whether the
 * request may enter the manager. If the vote allows it, the request goes to the dispatcher with
 * the fixed table of manager actions. Each action checks its own module privilege again, so
 * entering the manager does not grant every module. When the vote refuses, the vote object itself
 * decides the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerService extends AbstractFSAuthService {//负责进入到FS管理器界面的权限验证.

	/**
	 * A shared static table with one instance per command; the same instances serve every request,
	 * so actions must not keep per-request state in fields. A new manager command takes effect
	 * only once its instance is added here.
	 */
	private static ActionNoSessionCMD[] actions = {
		new FSManagerModuleRegisterAction(), 
		new FSManagerModuleMonitorAction(), 
		new FSManagerVisitorAction(), 
		new FSManagerModuleLogAction(), 
		new FSManagerModuleServerAction(),
		new FSManagerModuleSysexamAction(),
		new FSManagerModuleTitleSetAction(),
		new FSManagerModuleGetTitleIDsAction(),
		new FSManagerModuleGetTitleIDAction(),
		new FSManagerModuleSetTitleImageIDAction(),
		new FSManagerModuleSetAllTitleImageIDsAction(),
		new FSManagerStoreLoginPageAsImageAction(), 
        new FSManagerModuleTableDataSyncMenuAction(),
        new FSManagerModuleOpenTableDataSyncAction(),
        new FSManagerModuleEditTableDataSyncAction(),
        new FSManagerModuleCloseTableDataSyncAction(),
		new FSManagerModuleGetTableDataSyncStateAction(),
		new FSManagerModuleOpenEditTableDataSyncPageAction(),
		new FSManagerModuleGetTabledataColumns(),
		
		new FSManagerSetFSAttrAction(),
		new FSManagerModuleGetHomePageURLAction(),
		new FSManagerModuleSetHomePageURLAction(),
	};
	
	public String actionOP() {
		return "fs_manager";
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		// initData runs on every request, before the vote is taken, so both the permitted and the
		// refused path see loaded context data.
		FSContext.initData();

		PrivilegeVote fsVote = getFSVote(req, res);
		// Only a permitted vote reaches the dispatcher; the action table is never consulted for a
		// refused request.
		if(fsVote.isPermitted()){//有权限则可以进入.
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
		else{//没有权限则交由投票结果处理
			fsVote.action(req, res);
		}

		return;
	}
}
