/*
 * Routes requests whose op is fr_p_e, which need no session, to a fixed table of privilege actions
 * covering login options, authentication settings, roles and role storage. process drops the
 * session ID and hands the request and the static action table to the dispatcher, which picks the
 * action to run.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录界面
 *
 */

public class PrivilegeService extends NoSessionIDService {

    /**
     * Built once when the class loads and shared by all requests, so each listed action instance
     * serves concurrent requests; a new command is reachable only once its action is added here.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new PrivilegeAuVerifyAction(),
            new PrivilegePlatformAction(),
            new PrivilegeLoginOptionAction(),
            new PrivilegeLoginOptionSaveAction(),
            new PrivilegePlatformListRolesAction(),
            new PrivilegeRefreshRolesAction(),
            new PrivilegeAuTableDataSaveAction(),
            new PrivilegeAuTableDataAction(),
            new PrivilegeAuLadpSaveAction(),
            new PrivilegeAuLdapAction(),
            new PrivilegeAuHttpSaveAction(),
            new PrivilegeAuHttpAction(),
            new PrivilegeAuNoSaveAction(),
            new PrivilegeAuNoAction(),
            new PrivilegeCreateRowsAction(),
            new PrivilegeCreateRowsTableTreeAction(),
            new PrivilegeStoreRoleControlAction()
    };

    /**
     * CMD操作符
     */
    public String actionOP() {
        return "fr_p_e";
    }

    /**
     * The sessionID argument is not passed on, so the listed actions run without a session.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
