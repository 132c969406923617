/*
 * Tells the mobile client whether the running release is supported. It compares
 * Consts.RELEASE_VERSION with "7.0.3" and prints "OK" or "NO" as the response body.
 */
package com.fr.fs.web.service;

import com.fr.general.ComparatorUtils;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 如果版本在7.0.3及以上, 返回OK, 否则返回NO
 * 
 */
public class FSMainIsOKForMobileAction extends ActionNoSessionCMD {

	public FSMainIsOKForMobileAction() {
	}

	@Override
	public String getCMD() {
		return "isokformobile";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
		
		// A comparison result of zero, meaning an equal release, also counts as "OK" because of
		// the >= 0 test.
		if (ComparatorUtils.compare(Consts.RELEASE_VERSION, "7.0.3") >= 0) {
			out.print("OK");
		} else {
			out.print("NO");
		}
		
		out.flush();
		out.close();
	}

}
