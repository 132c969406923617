package com.fr.web.core.service;

import com.fr.web.reportlet.ReportletUtils;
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
		String from = WebUtils.getHTTPRequestParameter(req, "fr_from");
		parameters.put("fr_from", from == null ? "" : from);
		FormletDealWith.dealWithFormlet(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/tpl/login.frm", parameters));
	}
}
