/*
 * Turns the login's outcome into a one-line JSON status, wrapped in the request's callback when
 * that is a dotted script identifier; the single sign-out action reuses writeStatus.
 */
package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录: 其它系统的页面以跨域的script请求登录, 结果以JSONP交给请求中"callback"指定的函数,
 * 成功为{"status":"success"}, 失败为{"status":"fail"}.
 */
public class SingleSignOnAction extends LoginAction {

	protected void loginFailure(HttpServletRequest req, PrintWriter resWriter) {
		writeStatus(req, resWriter, "fail");
	}

	protected void loginSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter resWriter, String fr_from) {
		writeStatus(req, resWriter, "success");
	}

	static void writeStatus(HttpServletRequest req, PrintWriter writer, String status) {
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		String json = "{\"status\":\"" + status + "\"}";
		// The callback must be names joined by dots, each starting with a letter, _ or $. For
		// example, "app.onLogin" gives app.onLogin({"status":"success"}), while "a-b" or an empty
		// callback gives the bare JSON.
		boolean validCallback = !StringUtils.isEmpty(callback)
				&& callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
		writer.print(validCallback ? callback + "(" + json + ")" : json);
		writer.flush();
		// The writer is closed here, so callers can write nothing after this.
		writer.close();
	}

	public String getCMD() {
		return "sso";
	}
}
