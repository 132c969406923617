/*
 * Handles fg_get_config by reading the current log configuration and writing it to the response as
 * a JSON object with the keys exe, exp, prt, err and rdok.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到日志的配置
 */
public class LogGetConfigAction extends ActionNoSessionCMD {
    public LogGetConfigAction() {

    }

    @Override
    public String getCMD() {
        return "fg_get_config";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The JSON is built before the writer is opened, so an exception while reading the
        // configuration leaves the response untouched and propagates to the caller.
        JSONObject jo = getLogConfig();
        PrintWriter out = WebUtils.createPrintWriter(res);
        jo.write(out);
        out.flush();
        out.close();
    }


    /**
     * 得到logConfig
     */
    private JSONObject getLogConfig() throws Exception {
        LogConfig logConfig = ConfigManager.getInstance().getLogConfig();
        // A fresh LogConfig supplies the values when none is set; unlike in fg_config, it is not
        // registered with ConfigManager.
        if (logConfig == null) {
            logConfig = new LogConfig();
        }
        JSONObject jo = new JSONObject();
        // exe reports only the page execution flag, although fg_config sets the execution flags
        // together; rdok comes from the logger, not from LogConfig.
        jo.put("exe", logConfig.isRecordExe4page());
        jo.put("exp", logConfig.isRecordExp());
        jo.put("prt", logConfig.isRecordPrt());
        jo.put("err", logConfig.isRecordErr());
        jo.put("rdok", FRContext.getLogger().isRecordOK());
        return jo;
    }
}
