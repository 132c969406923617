/*
 * For the get_cell_category command, returns a JSON array of the ad hoc column indexes of the
 * boxes at the given cells, read from the session's first analysis sheet.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 选择分类-》得到位置相关信息
 *
 */

public class AnalysisGetCellCategoryAction implements ActionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor reportIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown or timed-out session gets an error response and no JSON.
		if(reportIDInfor == null){
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
        	return ;
        }
		String cells = WebUtils.getHTTPRequestParameter(req, "cells");
		
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)reportIDInfor.getReport2Show(0);
		
		JSONArray columns = new JSONArray(cells);
		JSONArray rets = new JSONArray();
		for(int i = 0; i < columns.length(); i++) {
			ColumnRow res1 = ColumnRow.valueOf(columns.getString(i));
			String index = report.getBEB(res1.getColumn(), res1.getRow()).getColIndex4ADHOC();
			// Cells without an index are dropped, so positions in the output need not match
			// positions in the input. For example, cells A, B and C where B has no index give two
			// entries.
			if(index != null) {
				rets.put(index);
			}
		}
		// The array is written as the whole response body, and the writer is then closed.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(rets.toString());
		writer.flush();
		writer.close();

	}

	public String getCMD() {
		return "get_cell_category";
	}

}
