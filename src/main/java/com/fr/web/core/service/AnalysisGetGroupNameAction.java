/*
 * For the get_group_colName command, looks up the group column name of the box at the given col
 * and row in the session's first analysis sheet. It writes the name back as a JSON object with a
 * name key.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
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
 * web端获取点确定后的相应信息
 *
 */

public class AnalysisGetGroupNameAction implements ActionCMD {

	public String getCMD() {
		return "get_group_colName";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor reportIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if(reportIDInfor == null){
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
        	return ;
        }
		// col and row are required integers, and a missing or non-numeric value throws
		// NumberFormatException.
		int col = Integer.parseInt(req.getParameter("col"));
		int row = Integer.parseInt(req.getParameter("row"));
		
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)reportIDInfor.getReport2Show(0);
		
		ColumnRow columnRow = ColumnRow.valueOf(col, row);
		String name = report.getBEB(columnRow.getColumn(), columnRow.getRow()).getColName4ADHOCGroup();
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// When no name is found the body is left empty rather than holding JSON, so the client
		// receives an empty reply.
		if(name != null){
			JSONObject jo = new JSONObject();
			jo.put("name", name);
			writer.write(jo.toString());
		}
		writer.flush();
		writer.close();
		

	}

}
