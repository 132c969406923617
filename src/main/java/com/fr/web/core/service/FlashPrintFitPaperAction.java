/*
 * Handles the "fit_fs_paper" command by writing the configured fit-paper flag as the text "true"
 * or "false" and then closing the writer.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 是否匹配服务器的纸张配置.
 */
public class FlashPrintFitPaperAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(ConfigManager.getInstance().isFitPaper() + "");
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "fit_fs_paper";
	}
}
