/*
 * Answers "verify_password" with "true" or "false" by asking the privilege manager's
 * authentication provider to authenticate the user name and password given in the request.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证用户名和密码(参数"fr_username", "fr_password"), 不登录: 正确输出true, 否则false.
 */
public class LogVerifyPassWordAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
		String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
		boolean valid = false;
		// An empty or missing user name answers false without calling the provider; the password
		// is passed on as read and may be null.
		if (StringUtils.isNotEmpty(userName)) {
			try {
				valid = PrivilegeManager.getInstance().getAuthenticationProvider()
						.authenticate(new UsernamePasswordAuthentication(userName, password));
			} catch (Exception e) {
				// Any exception from the provider counts as a failed check, so the answer is still
				// "false" rather than an error.
				valid = false;
			}
		}
		WebUtils.printAsString(res, String.valueOf(valid));
	}

	public String getCMD() {
		return "verify_password";
	}
}
