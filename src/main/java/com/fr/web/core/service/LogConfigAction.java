/*
 * Handles the fg_config command, which updates the shared log configuration from request
 * parameters and saves it. The visit items list first decides which record flags are on. The exe,
 * exp, prt and err parameters then override flags when they are present. Finally the whole
 * ConfigManager is written back through the current environment, and the client gets the plain
 * text success or fail.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConfigAction extends ActionNoSessionCMD {
    public LogConfigAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        try {
            String exe = WebUtils.getHTTPRequestParameter(req, "exe");
            String allVisitItems = WebUtils.getHTTPRequestParameter(req, "visititems");
            String delimiter = WebUtils.getHTTPRequestParameter(req, "delimiter");
            String[] visitItems = new String[0];
            // visititems is cut with String.split, so delimiter is a regular expression; for
            // example "export,page" with "," gives two items. Without visititems the array stays
            // empty, and every flag reset below stays false.
            if (allVisitItems != null) visitItems = allVisitItems.split(delimiter);
            String exp = WebUtils.getHTTPRequestParameter(req, "exp");
            String prt = WebUtils.getHTTPRequestParameter(req, "prt");
            String err = WebUtils.getHTTPRequestParameter(req, "err");
            LogConfig logConfig = ConfigManager.getInstance().getLogConfig();

            // A missing configuration is created and registered so that the changes below are
            // saved with ConfigManager.
            if (logConfig == null) {
                logConfig = new LogConfig();
                ConfigManager.getInstance().setLogConfig(logConfig);
            }
            //先给设置一个value
            logConfig.setRecordExp(false);
            logConfig.setRecordPrt(false);
            logConfig.setRecordExe4form(false);
            logConfig.setRecordExe4page(false);
            logConfig.setRecordExe4view(false);
            logConfig.setRecordExe4write(false);
            // Unknown item names are ignored, and the edit and err flags are never touched here.
            // Example: the items export and page leave exp and page true and the other four false.
            for (int i = 0; i < visitItems.length; i++) {
                if (visitItems[i].equals("export"))
                    logConfig.setRecordExp(true);
                else if (visitItems[i].equals("print"))
                    logConfig.setRecordPrt(true);
                else if (visitItems[i].equals("page"))
                    logConfig.setRecordExe4page(true);
                else if (visitItems[i].equals("view"))
                    logConfig.setRecordExe4view(true);
                else if (visitItems[i].equals("form"))
                    logConfig.setRecordExe4form(true);
                else if (visitItems[i].equals("write"))
                    logConfig.setRecordExe4write(true);
            }

            if (!StringUtils.isBlank(exe)) {
                // new Boolean is true only for "true" in any case, so any other non-blank text
                // turns all five execution flags off. It runs after the loop, so exe overrides the
                // page, view, form and write choices.
                boolean value = new Boolean(exe);
                logConfig.setRecordExe4page(value);
                logConfig.setRecordExe4write(value);
                logConfig.setRecordExe4view(value);
                logConfig.setRecordExe4form(value);
                logConfig.setRecordExe4edit(value);
            }

            if (!StringUtils.isBlank(exp))
                logConfig.setRecordExp(new Boolean(exp));

            if (!StringUtils.isBlank(prt))
                logConfig.setRecordPrt(new Boolean(prt));

            if (!StringUtils.isBlank(err))
                logConfig.setRecordErr(new Boolean(err));

            // Saves the whole ConfigManager, not only the log part; a failure here is caught below
            // and answered with fail.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

            out.write("success");
        } catch (Exception ex) {
            // Any exception in the block, including one from splitting without a delimiter, is
            // logged and answered with fail. Flags already changed on the in-memory configuration
            // stay changed.
            FRContext.getLogger().error(ex.getMessage(), ex);
            out.write("fail");
        }

        out.flush();
        out.close();
    }

    public String getCMD() {
        return "fg_config";
    }
}
