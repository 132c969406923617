/*
 * Writes the configured home page URL with a cache-busting timestamp parameter added.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台主页的地址, 带上时间戳
 */
public class FSManagerModuleGetHomePageURLAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getHomePageURL";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(addTimestamp(req, FSConfig.getInstance().getHomePageURL()));
		pw.flush();
		pw.close();
	}

	/**
	 * 地址后加上时间戳参数(_=毫秒数), 以免浏览器用缓存; 地址为空时为空串
	 */
	public static String addTimestamp(HttpServletRequest req, String url) {
		if (url == null || url.trim().length() == 0) {
			return "";
		}
		// Picks "?" or "&" by whether the URL already has a query: "a.jsp" gives "a.jsp?_=123" and
		// "a.jsp?x=1" gives "a.jsp?x=1&_=123", where 123 is the current milliseconds.
		return new StringBuffer(url).append(url.indexOf("?") < 0 ? "?" : "&").append("_=").append(System.currentTimeMillis()).toString();
	}
}
