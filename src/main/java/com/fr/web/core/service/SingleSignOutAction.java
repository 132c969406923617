/*
 * Replaces the logout's own response with a success status, written through the single sign-on
 * writeStatus and in JSONP form when the callback is valid.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登出: 登出后不转到登录界面, 以JSONP把{"status":"success"}交给请求中"callback"指定的函数.
 */
public class SingleSignOutAction extends LogoutAction {

	protected void signOut(HttpServletRequest req, HttpServletResponse res) throws Exception {
		SingleSignOnAction.writeStatus(req, WebUtils.createPrintWriter(res), "success");
	}

	public String getCMD() {
		return "ssout";
	}
}
