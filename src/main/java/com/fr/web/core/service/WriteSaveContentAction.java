/*
 * Answers the save_w_content command by always writing the text success and closing the writer; it
 * reads neither the request nor the session, so it never reports failure.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteSaveContentAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "save_w_content";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		PrintWriter pw = WebUtils.createPrintWriter(res);

		// 直接返回成功.
		pw.print("success");
		pw.flush();
		pw.close();
	}
}
