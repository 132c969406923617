/*
 * Answers the "loginAuthenticateType" command by writing FSConfig's login authentication type as
 * raw text. This is the value FSLoadLoginAction compares with "ldap" and the one the
 * installLoginAuthenticateType command stores.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录验证方式
 */
public class FSLoadGetLoginAuthenticateTypeAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write(FSConfig.getInstance().getAuthenticateType());
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "loginAuthenticateType";
    }
}
