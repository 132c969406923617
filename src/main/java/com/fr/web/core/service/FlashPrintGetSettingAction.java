/*
 * Handles the "get_fp_setting" command by writing the configured popup-print-setting flag as the
 * text "true" or "false".
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得flashprint的初始化参数.
 */
public class FlashPrintGetSettingAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(ConfigManager.getInstance().isPopupFlashPrintSetting() + "");
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_fp_setting";
	}
}
