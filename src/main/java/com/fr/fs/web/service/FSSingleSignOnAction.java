/*
 * Turns the login flow of FSLoadLoginAction into JSONP for the sso command. On success it writes
 * callback({"status" : "success","url" : <unitedForward>}), and on failure callback({"status" :
 * fail}). The callback name comes from the "callback" parameter after filtering.
 */
package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSingleSignOnAction extends FSLoadLoginAction {

    public String getCMD() {
        return "sso";
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res,
                                 PrintWriter pw, String unitedForward) throws IOException {
        String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        pw.println(new StringBuffer()
                .append(callback)
                .append("(")
                .append("{\"status\" : \"success\",")
                .append("\"url\" : \"")
                .append(unitedForward)
                .append("\"}")
                .append(")")
                .toString());
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter pw) {
        String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        pw.println(new StringBuffer()
                .append(callback)
                .append("(")
                .append("{\"status\" : fail}")
                .append(")")
                .toString());
    }

    // JSONP 回调名只保留标识符字符，防止脚本注入
    private static String safeCallback(String callback) {
        // Removes every character other than letters, digits, underscore, $ and dot, so "a.b(1);x"
        // becomes "a.b1x". A null name stays null, and StringBuffer then appends the text "null".
        return callback == null ? null : callback.replaceAll("[^\\w$.]", "");
    }
}
