/*
 * Lets only a root user change the driver, URL, user and password of named JDBC connections, then
 * saves the datasource manager. It first compares the client's platform version id with the shared
 * ServerConfigService.PLATFORM_VERSIONID and answers -1 if they differ. If they match, it replaces
 * the shared id with the current time, so another client still holding the old id is turned away.
 * The reply is "success" or a JSON error message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 设置服务器数据库连接的Action
 */
public class ServerConfigConnectionAttrSetAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //这是个高权限Action，只允许管理员访问
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // Both a missing login and a non-root user are rejected before any output is written.
        if (auth == null || !auth.isRoot()) {
            throw new NoPrivilegeException();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);

        //单独提取出来，验证前端的版本和后台是否相同
        String fr_platform_version = WebUtils.getHTTPRequestParameter(req, "fr_platform_version");

        // A missing or non-numeric parameter makes parseLong throw, which ends the action before
        // the version check.
        long front_fr_platform_version = Long.parseLong(fr_platform_version);

        if (ServerConfigService.PLATFORM_VERSIONID != front_fr_platform_version) {
            out.print(-1);
            out.flush();
            out.close();
            return;
        }

        //先给个默认的版本id
        ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
        JSONObject item = new JSONObject();
        JSONArray connectionItems = new JSONArray();
        String result = "success";
        try {
            connectionItems = new JSONArray(WebUtils.getHTTPRequestParameter(req, "changedConName"));
            for (int i = 0; i < connectionItems.length(); i++) {
                String name = connectionItems.getString(i);
                // Each name in changedConName is also a request parameter whose value is a JSON
                // object; a key it lacks leaves that field unchanged.
                JSONObject conItem = new JSONObject(WebUtils.getHTTPRequestParameter(req, name));
                JDBCDatabaseConnection conn = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection(name);

                if (conItem.has("driver")) {
                    conn.setDriver(conItem.getString("driver"));
                }
                if (conItem.has("url")) {
                    conn.setURL(conItem.getString("url"));
                }
                if (conItem.has("user")) {
                    conn.setUser(conItem.getString("user"));
                }
                if (conItem.has("password")) {
                    conn.setPassword(conItem.getString("password"));
                }
            }

            // If a JSON error stops the loop partway, the save is skipped, but edits already made
            // to earlier connections stay in memory.
            FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            // The error message is sent in place of "success".
            result = e.getMessage();
        }

        out.write(result);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "sc_connection_attrset";
    }
}
