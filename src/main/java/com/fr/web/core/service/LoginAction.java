/*
 * Handles ah_login. It builds an Authentication from hook-supplied session authorities, from the
 * username and password parameters, or as anonymous, and checks it with the configured
 * AuthenticationProvider. On success it renews the session id, registers the privilege loader and
 * stores the authentication on the session. It then picks a target, either a local fr_from or the
 * configured forward URL, and answers through loginSuccess. LoginUIAction reuses isLocalUrl.
 */
package com.fr.web.core.service;

import com.fr.base.TemplateUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录操作
 */
public class LoginAction extends ActionNoSessionCMD {

    public LoginAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        AuthenticationProvider authenticationProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
        PrintWriter out;
        out = WebUtils.createPrintWriter(res);

        // The session is created before the check; changeSessionId below keeps the same session
        // object, so the attributes set later land on the renewed session.
        HttpSession session = req.getSession(true);
        Authentication authentication;
        //钩子关于Authentication的权限
        Authority[] sessionAuthorities = PlatformUtils.createSessionAuthorities(req, res);
        // Any hook authority replaces the credentials; an empty array falls through to the request
        // parameters.
        if (sessionAuthorities.length > 0) {// 有权限!
            authentication = new FreeAuthentication(sessionAuthorities);
        } else {
            //前台传过来的账号密码, 兼容两种参数名
            String userName = WebUtils.getHTTPRequestParameter(req, "username");
            if (StringUtils.isEmpty(userName)) {
                userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
            }
            String password = WebUtils.getHTTPRequestParameter(req, "password");
            if (StringUtils.isEmpty(password)) {
                password = WebUtils.getHTTPRequestParameter(req, "fr_password");
            }

            // An empty user name means anonymous access, which is still checked by the provider
            // below.
            if (StringUtils.isEmpty(userName)) {//匿名
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(userName, password);
            }
        }

        try {
            // A false result answers with the resError JSON and returns before the session is
            // touched.
            if (!authenticationProvider.authenticate(authentication)) {
                loginFailure(req, out);
                return;
            }
        } catch (Exception ex) {
            // A provider exception becomes the JSON failure answer only when showError is sent;
            // otherwise it propagates to the caller.
            if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "showError"))) {
                loginFailure(req, out);
                return;
            } else {
                throw ex;
            }
        }


        Authority[] authorities = authentication.getAuthorities();
        //存储用户对应的Authority[]
        // The id is renewed on login, so an id handed out before sign-in is not signed in.
        req.changeSessionId();

        // The principal is cast to String, so a successful login needs a String principal from the
        // authentication.
        PrivilegeInfoSessionMananger.login(
            new BasePrivilegeLoader((String) authentication.getPrincipal(), PlatformUtils.obtainAuthority(authorities)),
            session,
            res);

        session.setAttribute("fr_authentication_key", authentication);

        session.setAttribute("fr_isroot", authentication.isRoot());

        Object unused = null;
        // fr_from is encoded before the locality check. A non-local target becomes the empty
        // string, so only the forward URL or the success page can follow.
        String fr_from = com.fr.stable.CodeUtils.cjkEncode(WebUtils.getHTTPRequestParameter(req, "fr_from"));
        if (StringUtils.isNotBlank(fr_from) && !isLocalUrl(req, fr_from)) {
            fr_from = "";
        }
        boolean userNull = (StringUtils.isBlank(fr_from) || fr_from.equals(new StringBuffer().append(req.getRequestURL().toString()).append(
            "?op=fr_platform").toString())) && StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl()); // 页面来源空 且模板定制了跳转地址
        if (userNull) {
            // Other users with no source skip the forward URL and keep fr_from, which is then
            // blank or the platform address.
            if (!authentication.isRoot() && !(authenticationProvider instanceof LDAPAuthenticationProvider)) {
                loginSuccess(req, res, out, fr_from);
                return;
            }
            fr_from = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl()); //跳转路径置成模板定制路径
        }
        loginSuccess(req, res, out, fr_from);
    }

    /**
     * 登录失败
     *
     * @param req       请求
     * @param resWriter 响应输出
     */
    protected void loginFailure(HttpServletRequest req, PrintWriter resWriter) {
        // The writer is closed after the fixed failure body, so nothing more can be written to the
        // response.
        resWriter.print("{\"resError\":\"showError\"}");
        resWriter.flush();
        resWriter.close();
    }

    /**
     * 登录成功
     */
    protected void loginSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter resWriter, String fr_from)
        throws IOException {
        // When __redirect__ is false, the target goes back as JSON {"url": ...} for the client to
        // follow; otherwise an HTTP redirect is sent. A blank target renders the login success
        // page.
        if (StringUtils.isNotBlank(fr_from)) {
            //不跳转时以JSON返回地址
            if ("false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
                resWriter.print(new StringBuffer().append("{\"url\":\"").append(fr_from).append("\"}").toString());
                resWriter.flush();
                resWriter.close();
            } else {
                res.sendRedirect(fr_from);
            }
        } else {
            WebUtils.writeOutTemplate("/com/fr/web/platform/html/loginSuc.html", res, Collections.EMPTY_MAP);
            return;
        }
    }

    public String getCMD() {
        return "ah_login";
    }

    static boolean isLocalUrl(HttpServletRequest req, String url) {
        // Control characters and spaces are removed, and backslashes become slashes, before the
        // address is parsed.
        String u = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
        String rest;
        if (u.startsWith("//")) {
            rest = u.substring(2);
        } else if (u.matches("(?i)https?:.*")) {
            rest = u.replaceFirst("(?i)^https?:/*", "");
        } else {
            // Any other address is local unless a colon comes before its first slash, question
            // mark or hash. So /a/b and page?x=a:b pass, while mailto:x fails.
            return !u.matches("(?s)[^/?#]*:.*");
        }
        String host = rest.replaceFirst("(?s)[/?#].*$", "");
        // Everything up to the last @ and a trailing :port are dropped, leaving only the host
        // name.
        host = host.substring(host.lastIndexOf('@') + 1).replaceFirst(":\\d*$", "");
        return host.equalsIgnoreCase(req.getServerName());
    }
}
