/*
 * Maps the legacy op auth_logout to LogoutAction, returning a new LogoutAction from every
 * createAction call.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * 与OldVersion兼容的登录处理器服务的基础类.
 * 需要兼容老版本登录的操作,可以继承该类.
 */
public class LogInServiceForOld extends OpServiceForOld {
    public String actionOP() {
        return "auth_logout";
    }

    public ActionNoSessionCMD createAction() {
        return new LogoutAction();
    }
}
