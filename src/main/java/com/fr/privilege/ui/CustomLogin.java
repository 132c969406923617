/*
 * Login UI that redirects to a configurable page path, which is saved as a LoginPath element with
 * a path attribute. createURL appends a _freeprivilege_=true query parameter and passes the
 * resulting string through TemplateUtils.render.
 */
package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomLogin extends LoginUI {

	private String loginPath = "";

	public CustomLogin() {

	}

	public CustomLogin(String path) {
		this.loginPath = path;
	}

	/**
	 * 返回登录页面URL
	 *
	 * @return 登录页面URL
	 */
	public String getLoginPath() {
		return loginPath;
	}

	/**
	 * 设置登录页面URL
	 *
	 * @param path 登录页面URL
	 */
	public void setLoginPath(String path) {
		this.loginPath = path;
	}

	public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The separator depends on whether the path already has a query string: "/login.jsp" gives
		// "/login.jsp?_freeprivilege_=true", while "/login.jsp?a=1" gives
		// "/login.jsp?a=1&_freeprivilege_=true".
		return TemplateUtils.render(loginPath + (loginPath.indexOf("?") != -1 ? "&" : "?") + "_freeprivilege_" + "=true");
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("LoginPath")) {
				// A LoginPath element without a path attribute sets loginPath to null.
				this.loginPath = reader.getAttrAsString("path", null);
			}
		}
	}

	/**
	 * 写入
	 *
	 * @param writer 写
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// An empty path writes no LoginPath element, so reading the XML back keeps the default
		// empty string.
		if (StringUtils.isNotEmpty(loginPath)) {
			writer.startTAG("LoginPath").attr("path", loginPath);
			writer.end();
		}
	}
}
