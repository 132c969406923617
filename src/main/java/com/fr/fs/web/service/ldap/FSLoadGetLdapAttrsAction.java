/*
 * Answers the "getLdapAttrs" command with the LDAP settings of FSConfig, written as one JSON
 * object, and only the super manager may call it.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LDAP认证的设置(不含系统账号的密码)
 */
public class FSLoadGetLdapAttrsAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getLdapAttrs";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A user whose ID differs from the super manager's gets NoPrivilegeException before any
		// setting is read.
		if (ServiceUtils.getCurrentUserID(req) != UserControl.getInstance().getSuperManagerID()) {
			throw new NoPrivilegeException();
		}
		FSConfig config = FSConfig.getInstance();
		JSONObject jo = new JSONObject();
		jo.put("url", config.getLdapUrl());
		jo.put("searchBase", config.getLdapSearchBase());
		jo.put("authentication", config.getAuthentication());
		jo.put("contextFactory", config.getContextFactory());
		jo.put("referral", config.getReferral());
		jo.put("principalSuffix", config.getPrincipalSuffix());
		jo.put("systemName", config.getLdapSystemName());
		// The writer is flushed and closed here, so nothing more can be written to the response
		// after the JSON.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(jo.toString());
		pw.flush();
		pw.close();
	}
}
