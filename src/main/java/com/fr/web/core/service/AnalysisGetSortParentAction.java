/*
 * For the get_sort_parent command, reports the ad hoc column indexes of the left and upper lead
 * boxes of the box at col and row. The box comes from the session's first analysis sheet, and the
 * result is JSON with left and up keys.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.core.element.AbstractBox;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnalysisGetSortParentAction implements ActionCMD {

	public String getCMD() {
		return "get_sort_parent";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor reportIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if(reportIDInfor == null){
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
        	return ;
        }
		// Both coordinates are required, and missing or non-numeric values throw
		// NumberFormatException.
		int col = Integer.parseInt(req.getParameter("col"));
		int row = Integer.parseInt(req.getParameter("row"));
		
		AnalysisRWorkSheet report = (AnalysisRWorkSheet)reportIDInfor.getReport2Show(0);
		
		AbstractBox box = report.getBEB(col, row);
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject json = new JSONObject();
		// If no box is found the reply is an empty JSON object rather than an error, so a live
		// session gets a JSON object in both cases.
		if(box != null) {
			json.put("left", box.getLeftLeadBEB().getColIndex4ADHOC());
			json.put("up", box.getUpLeadBEB().getColIndex4ADHOC());
		}
		writer.write(json.toString());
		writer.flush();
		writer.close();
	}

}
