/*
 * Writes the id of the platform title image as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台标题图片的id
 */
public class FSManagerModuleGetTitleIDAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getTitleImageID";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		String id = FSConfig.getInstance().getImageID4FSTitle();
		// A null id is written as an empty response.
		pw.write(id == null ? "" : id);
		pw.flush();
		pw.close();
	}
}
