/*
 * Serves the fs_set op, which routes the user, department, post, employee, role, report and module
 * management commands to the action objects listed here. Each request first runs
 * FSContext.initData and then takes the privilege vote from getFSVote. A refused vote answers the
 * request itself and processing stops. Only a permitted request reaches the dispatcher, which
 * receives the request together with the whole action table.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetService extends AbstractFSAuthService {

    /**
     * 操作命令。用于显示
     */
    public String actionOP() {
        return "fs_set";
    }

    /**
     * Built once when the class loads and shared by all requests, so these action instances must
     * not hold per-request state. Each entry reports through getCMD the command string it handles,
     * such as auth_removeuser or auth_updateroleusers.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSSetAuthGetAllUserAction(),
            new FSSetAuthGetAllUserNoSuperAction(),
            new FSSetAuthAddUserAction(),
            new FSSetAuthRemoveUserAction(),
            new FSSetAuthGetAllDepartAction(),
            new FSSetAuthGetSpecialDepartAction(),
            new FSSetAuthAddDepartAction(),
            new FSSetAuthRemoveDepartAction(),
            new FSSetAuthGetAllPostAction(),
            new FSSetAuthGetSepcialPostAction(),
            new FSSetAuthAddPostAction(),
            new FSSetAuthRemovePostAction(),
            new FSSetAuthGetAllEmployeeAction(),
            new FSSetAuthAddEmployeeAction(),
            new FSSetAuthRemoveEmployeeAction(),
            new FSSetAuthGetAllRoleAction(),
            new FSSetAuthGetCompanyRoleAuthAction(),
            new FSSetAuthGetCustomRoleAuthAction(),
            new FSSetAuthAddCompanyRoleAction(),
            new FSSetAuthAddCustomRoleAction(),
            new FSSetAuthRemoveCompanyRoleAction(),
            new FSSetAuthRemoveCustomRoleAction(),
            new FSSetAuthGetCustomRoleUserAction(),
            new FSSetAuthAddCustomRoleUserAction(),
            new FSSetAuthRemoveCustomRoleUserAction(),
            new FSSetAuthUpdateRoleUserAction(),
            new FSSetAuthGetAllReportAction(),
            new FSSetAuthGetAllModuleAction(),
            new FSSetAuthGetDepartUserAction()
    };

    /**
     * 处理整个Request 和Response
     *
     * @param req         Request
     * @param res         Response
     * @param servletName Servlet名称
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String servletName) throws Exception {
        // 初始化数据
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        // A denied vote writes its own response through action(), and returning here keeps the
        // dispatcher from running.
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }

        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
