/*
 * Answers the "getLoginUrl" command by writing the login-page link stored in FSConfig as plain
 * text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录界面超链接
 */
public class FSLoadGetLoginUrlAction extends ActionNoSessionCMD {
    /**
     * 返回命令点
     * @return 命令点
     */
    public String getCMD() {
        return "getLoginUrl";
    }

    /**
     * 执行相应动作
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String loginUrl = FSConfig.getInstance().getLoginUrl4FS();

        // When no URL is configured, the body is the four-letter text "null". Clients must compare
        // against that string rather than test for an empty response.
        writer.write(loginUrl == null ? "null" : loginUrl);

        writer.flush();
        writer.close();
    }
}
