/*
 * Answers "fs_print_png" by handing the request to FlashPrintReportPage2FlashAction's shared page
 * painter with false as the third argument; the page itself is drawn there.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flash打印: 把打印预览的一页画成png图片输出.
 */
public class FlashPrintReportPage2PngAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		FlashPrintReportPage2FlashAction.dealWithPaintReportPage(req, res, false);
	}

	public String getCMD() {
		return "fs_print_png";
	}
}
