/*
 * Gives the logout flow of FSLoadLogoutAction a JSONP answer for the ssout command, writing
 * callback({"status":"logout"}) with the same callback filtering as the sso action.
 */
package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class FSSingleSignOutAction extends FSLoadLogoutAction {

    public String getCMD() {
        return "ssout";
    }

    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter pw) throws Exception {
        String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        pw.println(new StringBuffer()
                .append(callback)
                .append("(")
                .append("{\"status\":\"logout\"")
                .append("}")
                .append(")")
                .toString());
    }

    // JSONP 回调名只保留标识符字符，防止脚本注入
    private static String safeCallback(String callback) {
        // Keeps only letters, digits, underscore, $ and dot; null passes through unchanged.
        return callback == null ? null : callback.replaceAll("[^\\w$.]", "");
    }
}
