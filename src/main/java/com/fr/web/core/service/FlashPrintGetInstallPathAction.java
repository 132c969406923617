/*
 * Handles the "get_fp_installpath" command. It asks the configuration for the install file path
 * for this session and checks that the file exists under the web report path. If it exists, it
 * writes an absolute URL built from the request's scheme, server name, port and context path; if
 * not, it logs an error and writes an empty reply.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得flashprint的插件下载地址.
 */
public class FlashPrintGetInstallPathAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req,
						"sessionID"));
		ReportRepositoryDeal deal = new ReportRepositoryDeal(req,
				sessionIDInfor, 96);
		String prePath = FRContext.getCurrentEnv().getWebReportPath();
		String filen = ConfigManager.getInstance().getFlashInstallPath(deal);

		// The configured path is relative to the web report path, so both are joined to test the
		// file on disk.
		if (!new File(prePath + filen).exists()) {
			FRContext.getLogger().error(Inter.getLocText("NS_print_plugin"));
		} else {
			// Platform separators become "/" for the URL, so on Windows a path "\dir\file" is
			// written as "/dir/file" after the context path.
			pw.write(req.getScheme() + "://" + req.getServerName() + ":"
					+ req.getServerPort() + req.getContextPath()
					+ filen.replace(File.separatorChar, '/'));
		}
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_fp_installpath";
	}
}
