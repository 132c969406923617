/*
 * Works out the platform privilege vote for a request. It first uses the FSAuthentication already
 * found for the request. If there is none, it tries to log in with the user name and password from
 * a UserInfo built from the request. A successful login registers the user in UserControl, stores
 * a privilege loader in the session through PrivilegeInfoSessionMananger, and puts the
 * FSAuthentication under "fr_fs_auth_key". All of this happens before getFSVote looks up the
 * authentication a second time. Subclasses call getFSVote. dealCookie is public and static, so
 * other callers can start the same login.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.FSManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.web.UserInfo;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 需要验证权限和privilege的服务.
 */
public abstract class AbstractFSAuthService extends NoSessionIDService {

    /**
     * Uses at most two lookups. If the first finds nothing, dealCookie tries a login and the
     * lookup runs again. The result, which may still be null, goes to the FS keeper's access.
     */
    protected PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        if (authentication == null) {
            dealCookie(req, res);
            // If the credentials were blank or rejected, authentication can still be null here.
            authentication = FSAuthenticationManager.exAuth4FineServer(req);
        }
        return FSManager.getFSKeeper().access(authentication);
    }

    /**
     * 处理cookie中的用户信息.
     * @param req 请求
     * @param res 输出
     * @throws Exception 异常情况
     */
    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        UserInfo userInfo = new UserInfo(req);

        //加载本地用户.
        dealLoginInfo(req, res, userInfo.getUserName(), userInfo.getPassword());
    }

    /**
     * 处理用户登录信息.
     *
     * @param req HttpRequest对象
     * @param res HttpResponse对象
     * @param userName 用户名
     * @param pwd 密码
     * @return 是否登录成功
     * @throws Exception Error
     */
    private static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String userName, String pwd) throws Exception {
        // A blank name or password returns false without calling the provider, so requests without
        // both credentials never reach authentication.
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(pwd)) {
            return false;
        }
        AuthenticateResult result = UserNamePassWordFSAuthenticationProvider.getInstance().authenticate(userName, pwd);
        if (result.success()) {
            FSAuthentication authentication = result.getFSAuthentication();
            //写入session里面
            HttpSession session = req.getSession(true);
            // The id is renewed on login, so an id handed out before sign-in is not signed in.
            req.changeSessionId();
            // This id comes from the authenticated user, and it also supplies the role names and
            // the user DP passed to the privilege loader below.
            long userID = authentication.getUserInfo().getId();
            //在UserControl中登记登录的用户.
            UserControl.getInstance().login(userID);
            //登录的时候要把用户信息放到session缓存里面去.
            PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(userName, UserControl.getInstance().getAllSRoleNames(userID), UserControl.getInstance().getUserDP(userID)), session, res);
            session.setAttribute("fr_fs_auth_key", authentication);

            return true;
        }

        return false;
    }
}
