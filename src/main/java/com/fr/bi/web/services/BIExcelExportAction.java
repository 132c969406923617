/*
 * Answers the bi_excel_export command. It finds the design session by its id, takes the workbook
 * stored under the widget name "id", and streams it as an .xls attachment named after the widget.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.io.exporter.ExcelExporter;
import com.fr.main.result.ResultWorkBook;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports the computed table of the widget "id" of the design session as an Excel file.
 */
public class BIExcelExportAction implements ActionCMD {

	public String getCMD() {
		return "bi_excel_export";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
		// An expired or unknown session gives no info, and the client gets the time-out error
		// instead of a file.
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
		if (info == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, new StringBuffer().append("Reportlet SessionID: \"")
					.append(sessionIDInfo).append("\" time out.").toString());
			return;
		}
		String name = WebUtils.getHTTPRequestParameter(req, "id");
		// A book is found only for a widget already computed in this session; otherwise an error
		// is sent, not an empty file.
		ResultWorkBook book = info.getExportBookByName(name);
		if (book == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "widget \"" + name + "\" has not been computed");
			return;
		}
		res.setContentType("application/x-excel");
		// The UTF-8 bytes of the name are carried one per ISO-8859-1 character, so a non-ASCII
		// widget name reaches the header byte for byte as UTF-8.
		res.setHeader("Content-disposition", "attachment; filename=\"" + new String((name + ".xls").getBytes("UTF-8"), "ISO-8859-1") + "\"");
		OutputStream out = res.getOutputStream();
		new ExcelExporter().export(out, book);
		out.flush();
		out.close();
	}
}
