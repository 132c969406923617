/*
 * Answers the write_verify command by recalculating write reports and collecting failed value
 * checks into a JSON array. actionCMD checks one report when reportIndex is given, otherwise every
 * report in turn, and checkValueVerifyByReportIndex appends one object per failure to the shared
 * array. The array is written only if it has entries, so an empty body means all checks passed.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.ValueVerifier;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteVerifyAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "write_verify";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		String index = WebUtils.getHTTPRequestParameter(req, "reportIndex");
		JSONArray ja = new JSONArray();
		// reportIndex is parsed with Integer.parseInt; a non-numeric value throws
		// NumberFormatException to the caller.
		if (index != null) {
			checkValueVerifyByReportIndex(infor, Integer.parseInt(index), ja);
		} else {
			int reportCount = infor.getWorkBook2Show().getReportCount();
			for (int i = 0; i < reportCount; i++) {
				checkValueVerifyByReportIndex(infor, i, ja);
			}
		}

		// When nothing failed no output is written, and the client gets an empty body rather than
		// "[]".
		if (ja != null && ja.length() > 0) {
			PrintWriter pw = WebUtils.createPrintWriter(res);

			ja.write(pw);
			pw.flush();
			pw.close();
		}
	}

	private void checkValueVerifyByReportIndex(ReportSessionIDInfor infor, int index, JSONArray ja) throws Exception {
		ResultReport report = infor.getWorkBook2Show().getResultReport(index);
		
		if (report instanceof WriteECReport) {
			// Recalculation with the session's execute parameters runs first, so the verifiers
			// check current values; reports that are not WriteECReport are skipped.
			report.recalculate(null, infor.getParameterMap4Execute());
			
			ValueVerifier[] vvs = ((WriteECReport)report).checkValueVerifiers();
			
			for (int i = 0; i < vvs.length; i++) {
				ValueVerifier valueVerifier = vvs[i];
				int type = valueVerifier.getType();
				// Type 0 adds nothing. Type 1 uses the verifier's own message, type 2 a localized
				// formula-error text, and any other type gets an object without a message.
				if (type != 0) {
					JSONObject jo = new JSONObject();
					ja.put(jo);
					if (type == 1) {
						jo.put("message", valueVerifier.getMessage());
					} else if (type == 2) {
						// Verification公式有问题
						jo.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
					}

					// 把失败的格子名字作为参数传进去.
					if (valueVerifier.getColumnRows() != null){
						// The failing cells let the client mark them; reportIndex tells which
						// report they belong to when all reports are checked.
						jo.put("columnrows", valueVerifier.getColumnRows());
					}
					jo.put("reportIndex", index);
				}
			}
		}
	}
}
