/*
 * Fronts the permission platform's commands. Each request is first authenticated, and the
 * resulting vote acts on the response. Only a permitted vote lets the request go on to the
 * dispatcher, which picks one of the five platform actions by command.
 */
package com.fr.web.core.service;

import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限模块平台的Service
 */
public class PlatformService extends NoSessionIDService {

    /**
     * Created once and shared by every request; the dispatcher chooses among these instances by
     * their command strings.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
            new PlatformModuleAction(),
            new PlatformViewSessionAction(),
            new PlatformIntroduceAction(),
            new PlatformDataConnectAction(),
            new PlatformGenerateAction()
    };

    @Override
    public String actionOP() {
        return "fr_pm";
    }

    /**
     * 验证身份
     *
     * @param req 请求
     *
     * @return 验证身份结果
     */
    private PrivilegeVote access(HttpServletRequest req) {
        //验证用户名密码是否正确.
        AuthenticationProvider authen = PrivilegeManager.getInstance().getAuthenticationProvider();
        // A null result means no usable credentials could be taken from the request, so the
        // provider is never consulted and the vote is an authentication error.
        Authentication authc = AuthenticationFactory.exAuth4CommonAccess(req);

        if (authc == null) { // 用户名密码格式都没有通过
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }

        try {
            return (authen.authenticate(authc) ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_AUTH_ERROR);
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace.
            FRLogger.getLogger().error(e.getMessage());

            // 认证出错时root账号仍可访问权限系统
            if (authc.isRoot()) {
                return PrivilegeVoteImpls.SUCCESS;
            }

            // Other accounts get a platform error vote, distinct from the wrong-credential vote,
            // so a provider failure can be told apart from a rejected login.
            return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
        }
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PrivilegeVote vote = access(req);

        // The vote acts on the response before the permission check, so a refusing vote can write
        // its own output, and the method then returns without dispatching.
        vote.action(req, res);
        if (!vote.isPermitted()) {
            return;
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

}
