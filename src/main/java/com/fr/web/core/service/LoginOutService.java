/*
 * Serves op fr_auth by handing each request to WebActionsDispatcher with six actions: login page,
 * login, single sign-on, logout, single sign-out and password check.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录退出处理器服务的基础类.
 */
public class LoginOutService extends NoSessionIDService {

    /**
     * Static instances shared by every request and every service instance.
     */
    private static ActionNoSessionCMD[] actions = {
        new LoginUIAction(),
        new LoginAction(),
        new SingleSignOnAction(),
        new LogoutAction(),
        new SingleSignOutAction(),
        new LogVerifyPassWordAction(),
    };

    public LoginOutService() {
    }

    public String actionOP() {
        return "fr_auth";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, this.actions);
    }
}
