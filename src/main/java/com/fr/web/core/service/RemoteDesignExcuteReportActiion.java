/*
 * Runs a report sent by a remote designer and streams the result back: the request body holds the
 * workbook, the "pars" request parameter holds its parameters as a JSON string, and the executed
 * workbook is exported to the response.
 */
package com.fr.web.core.service;

import com.fr.general.GeneralUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行报表
 */
public class RemoteDesignExcuteReportActiion implements ActionCMD4RemoteDesign{
    /**
     * 获取本action在系统中的标识
     *
     * @return 返回ACTION标识
     */
    @Override
    public String getCMD() {
        return "design_execute_report";
    }

    /**
     * 执行相关动作
     *
     * @param req          请求
     * @param res          返回
     * @param env          环境变量
     * @param file_mutex   同步文件锁
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
        // The "id" parameter must map to a user name in env; otherwise the request is rejected
        // before the body is read.
        if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new RemoteDesignException("invalid user.");
        }
        WorkBook workBook = new WorkBook();
        workBook.readStream(req.getInputStream());
        Map parameters = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
        // The cast requires execute to return a PageRWorkBook; any other result type ends in a
        // ClassCastException before anything is exported.
        PageRWorkBook rWorkBook = (PageRWorkBook) workBook.execute(parameters);
        rWorkBook.export(res.getOutputStream());
    }
}
