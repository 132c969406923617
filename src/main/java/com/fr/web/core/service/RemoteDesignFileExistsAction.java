/*
 * Answers whether a path exists: reads "file_path", passes it to the current environment's
 * fileExists, and prints the boolean result as UTF-8 text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判定文件存不存在
 */
public class RemoteDesignFileExistsAction implements ActionCMD4RemoteDesign{
    @Override
    public String getCMD() {
        return "design_file_exists";
    }

    /**
     * 执行相关动作
     * @param req 请求
     * @param res 返回
     * @param env 环境变量
     * @param file_mutex 同步文件锁
     * @throws Exception  报错
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        String file_path = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean b = FRContext.getCurrentEnv().fileExists(file_path);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        // The body is exactly "true" or "false". After close, this action writes nothing more to
        // the response.
        pw.print(b);
        pw.flush();
        pw.close();
    }
}
