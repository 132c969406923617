/*
 * Handles the save of the mail server settings (host, sender address, user name and password) into
 * the EmailManager held by ConfigManager. It is gated by the shared fr_platform_version: a
 * mismatch gets -1, and a match renews the id. Saving is done by writing out the whole
 * ConfigManager, and the reply is "success" or a JSONException's message.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 设置系统邮件的Action
 */
public class ServerConfigEmailAttrSetAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);

        //单独提取出来，验证前端的版本和后台是否相同
        String fr_platform_version = WebUtils.getHTTPRequestParameter(req, "fr_platform_version");

        long front_fr_platform_version = Long.parseLong(fr_platform_version);

        // A stale version id means another save came first, so -1 is sent and the mail settings
        // stay as they were.
        if (ServerConfigService.PLATFORM_VERSIONID != front_fr_platform_version) {
            out.print(-1);
            out.flush();
            out.close();
            return;
        }

        //先给个默认的版本id
        ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
        JSONObject jo = new JSONObject();
        String result = "success";

        try {
            // The EmailManager is obtained from ConfigManager and changed in place, so writing
            // ConfigManager below also carries these mail values.
            EmailManager email = ConfigManager.getInstance().getEmailManager();
            email.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
            email.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));
            email.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
            email.setPassword(WebUtils.getHTTPRequestParameter(req, "passWord"));

            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            result = e.getMessage();
        }

        // The text reply is "success" unless a JSONException was caught.
        out.write(result);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "sc_email_attr";
    }

}
