/*
 * Signs a user in for the "login" command. actionCMD reads the credentials, dealLoginInfo
 * authenticates them and binds the user to the session, and the outcome goes back as a redirect or
 * a small JSON reply. With authentication type "ldap", a non-root user must pass LDAP and exist
 * locally; the stored password is then used for the ordinary username-password check.
 * signOnSuccess and signOnFailure are protected, so a subclass can change the reply.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.LdapAuthenticationProvider;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.web.UserInfo;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    /**
     * Request parameter names. actionCMD sets USERNAME and PASSWORD to the unprefixed names when
     * the fs-prefixed value is empty.
     */
    public static String USERNAME = "fsusername";
    public static String PASSWORD = "fspassword";
    public static String REMEMBER = "fsremember";

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Each credential comes from the fs-prefixed parameter first and then from the plain one,
    	// after CodeUtils.decodeText.
    	String username = CodeUtils.decodeText(req.getParameter("fsusername"));
    	if (StringUtils.isEmpty(username)) {
        	USERNAME = "username";
        	username = CodeUtils.decodeText(req.getParameter("username"));
    	}
    	
        String password = CodeUtils.decodeText(req.getParameter("fspassword"));
        if (StringUtils.isEmpty(password)) {
        	PASSWORD = "password";
        	password = CodeUtils.decodeText(req.getParameter("password"));
    	}
        
        PrintWriter pw = WebUtils.createPrintWriter(res);

        if (dealLoginInfo(req, res, username, password)) {
            //根据是否记住密码处理浏览器cookie
            new UserInfo(username, password, Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fsremember")).booleanValue()).dealBrowserCookies(res);

            // A session "originalURL" returns the user to where they started; otherwise they go to
            // the platform home. Appending "_" plus the current millisecond time makes each URL
            // distinct.
            Object URL = req.getSession(true).getAttribute("originalURL");
            signOnSuccess(req, res, pw, URL == null ?
                    TemplateUtils.render("${servletURL}?op=fs&_=" + System.currentTimeMillis()) :
                    (URL.toString() + "&_=" + System.currentTimeMillis()));
        } else {
            signOnFailure(req, pw);
        }

        pw.flush();
        pw.close();
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter pw, String url) throws IOException {
        // With "__redirect__=true" the browser is redirected; otherwise the reply is {"url" :
        // "..."} for the page script.
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
            res.sendRedirect(url);
        } else {
            pw.print("{\"url\" : \"" + escapeJSONString(url) + "\"}");
        }
    }

    private static String escapeJSONString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter pw) {
        // Every cause gets the same body, so the client cannot tell a bad password from an unknown
        // user or an LDAP rejection.
        pw.print("{\"fail\" : true}");
    }

    /**
     * @see com.fr.web.core.ActionNoSessionCMD#getCMD() </p>
     * @return 具体命令
     */
    public String getCMD() {
        return "login";
    }

    /**
     * 处理登录信息
     *
     * @param req      请求
     * @param res      响应
     * @param username 用户名
     * @param password 密码
     * @return 是否处理成功
     * @throws Exception
     */
    private boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password) throws Exception {
        // Root manager credentials bypass LDAP and sign in with the root password, even in LDAP
        // mode.
        if (ComparatorUtils.equals("ldap", FSConfig.getInstance().getAuthenticateType()) && !isRootUser(username, password)) {
            //先进行ldap验证
            if (!LdapAuthenticationProvider.getInstance().ldapAuthentication(username, password)) {
                return false;
            }

            //再判断系统中是否存在该用户
            if (!validUserName(username)) {
                return false;
            }

            //ldap验证通过后，使用系统中保存的密码(没有则为ldap)进行UserNamePassWordFSAuthenticationProvider的验证
            password = getLdapUserPassword(username);

        }
        // For LDAP users, the password passed here is the one from getLdapUserPassword, not the
        // typed one.
        AuthenticateResult authenticateResult = UserNamePassWordFSAuthenticationProvider.getInstance().authenticate(username, password);
        if (!authenticateResult.success()) {
            return false;
        }

        FSAuthentication fsAuth = authenticateResult.getFSAuthentication();
        long who = fsAuth.getUserInfo().getId();
        //增加Session 的Privilege信息
        HttpSession session = req.getSession(true);
        // The id is renewed on login, so an id handed out before sign-in is not signed in.
        req.changeSessionId();

        // The privilege loader is built from the user name plus getAllSRoleNames and getUserDP for
        // this ID, and is registered on the renewed session.
        PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(username, UserControl.getInstance().getAllSRoleNames(who), UserControl.getInstance().getUserDP(who)), session, res);

        // FSLoadLogoutAction looks for this key to clear the login.
        session.setAttribute("fr_fs_auth_key", fsAuth);

        // This line is reached only after the session is filled, so an exception above leaves
        // UserControl without this login.
        UserControl.getInstance().login(who);

        return true;
    }


    /**
     * 检测用户名是否合法
     *
     * @param userName 用户名
     * @return 是否合法
     */
    private boolean validUserName(String userName) {
        // Returns true only for an existing record with a non-empty user name; a lookup exception
        // counts as no such user.
        try {
            User user = FSConfig.getInstance().getControl().getUserDAO().findByUserName(userName);
            if (user == null || !StringUtils.isNotEmpty(user.getUsername())) {
                return false;
            }

            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 获取原有的保存在数据库中的密码
     *
     * @param userName 用户名
     * @return 返回用户密码
     */
    private String getLdapUserPassword(String userName) {
        // Falls back to the literal "ldap" when there is no record, the stored password is empty,
        // or the lookup throws.
        try {
            User user = FSConfig.getInstance().getControl().getUserDAO().findByUserName(userName);
            if (user == null || !StringUtils.isNotEmpty(user.getPassword())) {
                return "ldap";
            }

            return user.getPassword();
        } catch (Exception e) {

        }
        return "ldap";
    }


    /**
     * 判断是否是系统管理员登录
     *
     * @param username 用户名
     * @param password 密码
     * @return 是则返回系统管理员
     */
    private boolean isRootUser(String username, String password) {
        // Name and password must both be non-empty and equal the root manager's, so an empty
        // password never matches.
        if (!StringUtils.isNotEmpty(username) || !ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName())) {
            return false;
        }

        return StringUtils.isNotEmpty(password) && ComparatorUtils.equals(password, PrivilegeManager.getInstance().getRootManagerPassword());

    }
}
