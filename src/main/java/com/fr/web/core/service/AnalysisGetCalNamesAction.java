/*
 * For the get_cal_colNames command, takes the cells JSON array of cell addresses and looks up the
 * box at each address in the session's first sheet. For each box it reads the ad hoc column name
 * and index, then writes the matches back as a JSON array. An unknown or expired session gets an
 * error response instead.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.core.element.AbstractBox;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到所选单元格对应的列名和列序号
 *
 */

public class AnalysisGetCalNamesAction implements com.fr.web.core.ActionCMD{
	

	public String getCMD(){
		return "get_cal_colNames";
	}

	

	/**
	 * 得到所选单元格的列名和列序号
	 * @param req Http请求
	 * @param res Servlet响应
	 * @param sessionID sessionID
	 * @throws Exception 记录异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor reportIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		// A null lookup means the session ID is unknown or has timed out, so the reply is an error
		// and no JSON is written.
		if(reportIDInfor == null){
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
        	return ;
        }
	
		
		String cells = WebUtils.getHTTPRequestParameter(req, "cells");
		
		// Only sheet 0 is read, and it must be an AnalysisRWorkSheet or the cast fails.
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)reportIDInfor.getReport2Show(0);
		
		JSONArray columns = new JSONArray(cells);
		JSONArray rets = new JSONArray();
		for(int i = 0; i < columns.length(); i++) {
			String cellRow = columns.getString(i);
			ColumnRow res1 = ColumnRow.valueOf(cellRow);
			AbstractBox beb = report.getBEB(res1.getColumn(), res1.getRow());
			String name = beb.getColName4ADHOC();
			String index = beb.getColIndex4ADHOC();
			// Cells missing either the name or the index are skipped, so the output can be shorter
			// than the input. For example, three cells where one lacks an index give two objects,
			// each with text, value and index.
			if(name != null && index != null) {
				rets.put(new JSONObject().put("text", name).put("value", cellRow).put("index", index));
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(rets.toString());
		writer.flush();
		writer.close();
	}

}
