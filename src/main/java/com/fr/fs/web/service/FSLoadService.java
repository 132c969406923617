/*
 * Serves the "fs_load" op, which holds the sign-in, sign-out and login-page settings commands.
 * process loads FSContext data and hands the request straight to WebActionsDispatcher with the
 * static actions array. Unlike FSEntryService, it takes no privilege vote first. The setter
 * actions shown here check the caller's module privilege themselves.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.ldap.FSLoadGetLdapAttrsAction;
import com.fr.fs.web.service.ldap.FSLoadSetLdapAttrsAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 企业报表平台加载部分的服务
 */
public class FSLoadService extends AbstractFSAuthService {
    /**
     * The array is static, so every FSLoadService instance dispatches to the same command objects.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSLoadSignInAction(),
            new FSLoadLoginAction(),
            new FSSingleSignOnAction(),
            new FSLoadLogoutAction(),
            new FSSingleSignOutAction(),
            new FSLoadGetLoginImageIDAction(),
            new FSLoadGetBGImageIDAction(),
            new FSLoadSetLoginImageIDAction(),
            new FSLoadSetLoginUrlAction(),
            new FSLoadGetLoginUrlAction(),
            new FSLoadSetSystemManagerPW(),
            new FSLoadSetLoginTitleAction(),
            new FSLoadGetLoginTitleAction(),
            new FSLoadGetLoginAuthenticateTypeAction(),
            new FSLoadSetLoginAuthenticateTypeAction(),
            new FSLoadSetLdapAttrsAction(),
            new FSLoadGetLdapAttrsAction()
    };

    /**
     * 操作命令
     *
     * @return 操作命令
     */
    public String actionOP() {
        return "fs_load";
    }

    /**
     * 处理
     *
     * @param req 请求
     * @param res 响应
     * @param cmd 命令
     * @throws Exception
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

}
