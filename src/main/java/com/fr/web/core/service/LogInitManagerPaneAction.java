/*
 * Handles fg_manager by rendering the log manager HTML template. The template map holds the
 * current log flags as a JSON object under config, and a needTitle Boolean taken from the request.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 日志管理界面主控
 */
public class LogInitManagerPaneAction extends ActionNoSessionCMD {
    public LogInitManagerPaneAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap map = new HashMap();
        JSONObject config = getLogConfig();
        map.put("config", config);
        String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");
        if (StringUtils.isNotBlank(needTitle)) {
            // The text "true" in any case gives true, and any other non-blank text gives false; a
            // blank or absent needTitle defaults to true.
            map.put("needTitle", new Boolean(needTitle));
        } else {
            map.put("needTitle", new Boolean(true));
        }
        WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, map);
    }

    public String getCMD() {
        return "fg_manager";
    }


    /**
     * 得到logConfig
     */
    private JSONObject getLogConfig() throws Exception {
        LogConfig logConfig = ConfigManager.getInstance().getLogConfig();
        // Values come from a new LogConfig that is not stored. exe mirrors only the page execution
        // flag, and rdok comes from the logger.
        if (logConfig == null) {
            logConfig = new LogConfig();
        }
        JSONObject jo = new JSONObject();
        jo.put("exe", logConfig.isRecordExe4page());
        jo.put("exp", logConfig.isRecordExp());
        jo.put("prt", logConfig.isRecordPrt());
        jo.put("err", logConfig.isRecordErr());
        jo.put("rdok", FRContext.getLogger().isRecordOK());
        return jo;
    }
}
