/*
 * Handles the remote-design command that creates a folder: it reads the "folder_path" request
 * parameter, asks the environment returned by FRContext at call time to create it, and writes the
 * boolean outcome back as plain text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignCreateFolderAction implements ActionCMD4RemoteDesign {
    /**
     * 获取本action在系统中的标识
     * @return 返回ACTION标识
     */
    public String getCMD() {
        return "design_create_folder";
    }

    /**
     * 执行相关动作
     * @param req 请求
     * @param res 返回
     * @param env 环境变量
     * @param file_mutex 同步文件锁
     * @throws Exception  报错
     */
    public void actionCMD4User(HttpServletRequest req,
                               HttpServletResponse res,
                               UserEnv env,
                               Object file_mutex) throws Exception {
        String store_folder = WebUtils.getHTTPRequestParameter(req, "folder_path");
        // The env and file_mutex arguments take no part here, so no lock is held while the folder
        // is created.
        boolean b = FRContext.getCurrentEnv().createFolder(store_folder);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        // The client receives only the literal text "true" or "false", encoded as UTF-8.
        pw.print(b);
        pw.flush();
        pw.close();
    }
}
