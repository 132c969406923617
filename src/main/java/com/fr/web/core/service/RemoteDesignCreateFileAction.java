/*
 * Answers design_create_file by asking the current environment to create the file named by
 * file_path, then writes the boolean result as UTF-8 text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计时创建文件。
 */
public class RemoteDesignCreateFileAction implements ActionCMD4RemoteDesign {

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object lock) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "file_path");

        boolean b = FRContext.getCurrentEnv().createFile(fileName);

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");

        // The reply is the text true or false, as returned by createFile.
        writer.print(b);

        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_create_file";
    }
}
