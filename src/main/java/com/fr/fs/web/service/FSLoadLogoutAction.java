/*
 * Signs the user out for the "logout" command. logout2RemoveInfo clears the platform login from
 * the session and removes the remembered cookies. The reply is then the sign-in page URL as plain
 * text, with a millisecond timestamp that makes each URL distinct.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 退出登陆
 */
public class FSLoadLogoutAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(true) creates a session if none exists, so logout2RemoveInfo never gets null
        // here. Cookies are removed even for a user who was not logged in.
        HttpSession session = req.getSession(true);

        logout2RemoveInfo(session, res);

        PrintWriter pw = WebUtils.createPrintWriter(res);

        writeSignOutInfo(req, pw);

        pw.flush();
        pw.close();
    }

    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter pw) throws Exception {
        pw.print(TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis()));
    }

    public String getCMD() {
        return "logout";
    }

    /**
     * 移除登出的Session变量, 同时移除Cookie
     *
     * @param session     session
     * @param response    response
     */
    public static void logout2RemoveInfo(HttpSession session, HttpServletResponse response) {
        if (session == null) {
            return;
        }

        FSAuthentication fsAuth = (FSAuthentication) session.getAttribute("fr_fs_auth_key");

        // Session keys and the UserControl logout are touched only when the auth object stored by
        // FSLoadLoginAction is present, so a repeated logout only removes cookies.
        if (fsAuth != null) {
            session.removeAttribute("fr_fs_auth_key");
            session.removeAttribute("fr_username");
            session.removeAttribute("fr_authority");
            session.removeAttribute("fr_userposition");
            session.removeAttribute("fr_current_privilege_loader");
            UserControl.getInstance().logout(fsAuth.getUserInfo().getId());
        }

        //移除相应的cookies
        new UserInfo().removeCookies(response);
    }

}
