/*
 * Formats the text in formatText with the format chosen by the integer formatContents parameter,
 * and writes the result as plain text.
 */
package com.fr.web.core.service;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取格式
 * 
 */
public class ADHOCPreviewFormatAction extends ActionNoSessionCMD {

	/**
	 * 操作CMD动作
	 * 
	 * @param req
	 *            HTTP 请求
	 * @param res
	 *            HTTP 响应
	 * @throws Exception
	 *             异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);

        String formatContents = WebUtils.getHTTPRequestParameter(req, "formatContents");
        String formatText = WebUtils.getHTTPRequestParameter(req, "formatText");
        // formatContents must parse as an int. A missing or non-numeric value throws
        // NumberFormatException before anything is written.
        out.print(new String(FormatField.getInstance().getFormatValue(
						Integer.parseInt(formatContents), formatText)));
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "ac_preivew_format";
	}

}
