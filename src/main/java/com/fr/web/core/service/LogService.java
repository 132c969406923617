/*
 * Serves op fr_log by passing each request to WebActionsDispatcher with the log actions. These are
 * the manager page, the execution, export, print and error report views, and the configuration
 * write and read commands.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 与日志服务相关
 */
public class LogService extends NoSessionIDService {
    /**
     * Static and shared by every request and every LogService instance, so these actions hold
     * request data only in local variables.
     */
    private static ActionNoSessionCMD[] actions = {
        new LogInitManagerPaneAction(),
        new LogExeAction(),
        new LogExeParamAction(),
        new LogExpAction(),
        new LogExpParamAction(),
        new LogPrtAction(),
        new LogPrtParamAction(),
        new LogErrAction(),
        new LogErrInfoAction(),
        new LogConfigAction(),
        new LogGetConfigAction(),
    };

    public LogService() {

    }

    public String actionOP() {
        return "fr_log";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
