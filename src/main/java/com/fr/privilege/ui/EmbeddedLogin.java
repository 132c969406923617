/*
 * Redirects to the built-in login page at the servlet URL with op=fr_auth and cmd=ah_loginui. The
 * current-time _ parameter gives each URL a different value.
 */
package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbeddedLogin extends LoginUI {

	/**
	 * 返回内置登录页面URL
	 */
	public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception{
		return TemplateUtils.render("${servletURL}?op=fr_auth&cmd=ah_loginui&_=" + System.currentTimeMillis());
	}

}
