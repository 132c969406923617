/*
 * Command "setLdapAttrs": only the super manager's id passes. The ldap parameter is parsed as
 * JSON, and each of eight known keys that is present sets its FSConfig field. The whole config is
 * then written through the current env, and "success" is answered.
 */
package com.fr.fs.web.service.ldap;

import com.fr.base.FRContext;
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
 * 保存LDAP认证的设置(参数ldap是设置的JSON, 只改其中有的项); 只有系统管理员能改
 */
public class FSLoadSetLdapAttrsAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "setLdapAttrs";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (ServiceUtils.getCurrentUserID(req) != UserControl.getInstance().getSuperManagerID()) {
			throw new NoPrivilegeException();
		}
		// If the ldap text is not valid JSON, parsing throws before any setting changes.
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "ldap"));
		FSConfig config = FSConfig.getInstance();
		// A key that is absent leaves its setting unchanged, so {"url": ...} alone changes only
		// the URL.
		if (jo.has("url")) {
			config.setLdapUrl(jo.getString("url"));
		}
		if (jo.has("searchBase")) {
			config.setLdapSearchBase(jo.getString("searchBase"));
		}
		if (jo.has("authentication")) {
			config.setAuthentication(jo.getString("authentication"));
		}
		if (jo.has("contextFactory")) {
			config.setContextFactory(jo.getString("contextFactory"));
		}
		if (jo.has("referral")) {
			config.setReferral(jo.getString("referral"));
		}
		if (jo.has("principalSuffix")) {
			config.setPrincipalSuffix(jo.getString("principalSuffix"));
		}
		if (jo.has("systemName")) {
			config.setLdapSystemName(jo.getString("systemName"));
		}
		if (jo.has("systemPassword")) {
			config.setLdapSystemPassword(jo.getString("systemPassword"));
		}
		// The changes are written out only here, after every present key has been applied.
		FRContext.getCurrentEnv().writeResource(config);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("success");
		pw.flush();
		pw.close();
	}
}
