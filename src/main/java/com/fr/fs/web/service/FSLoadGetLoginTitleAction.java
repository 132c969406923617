/*
 * Answers the "getLoginTitle" command by writing the login-page title from FSConfig as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录时显示的标题
 */
public class FSLoadGetLoginTitleAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);

        String loginTitle =  FSConfig.getInstance().getRealLoginTitle4FS();

        // A missing title is written as an empty body, unlike the login URL action, which writes
        // the word "null".
        pw.write(loginTitle == null ? "" : loginTitle);

        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "getLoginTitle";
    }
}
