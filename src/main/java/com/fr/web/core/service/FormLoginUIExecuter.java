/*
 * Writes the login template, filling in one value: fr_from, taken from the request.
 */
package com.fr.web.core.service;

import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以表单显示登录界面; 登录后回到请求中"fr_from"指定的地址.
 */
public class FormLoginUIExecuter implements LoginUIExecutor {

	public void exeLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map parameters = new HashMap();
		// fr_from is HTML-encoded before it goes into the template, so whatever the parameter
		// holds is written as text, not markup.
		parameters.put("fr_from", CodeUtils.htmlEncode(WebUtils.getHTTPRequestParameter(req, "fr_from")));
		WebUtils.writeOutTemplate("/com/fr/web/tpl/login.html", res, parameters);
	}
}
