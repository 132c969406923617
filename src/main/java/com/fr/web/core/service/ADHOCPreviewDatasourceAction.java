/*
 * Writes a grid preview of the table data named by dataname, built by ReportUtils with a limit
 * argument of 100. When building the preview throws, it writes an error grid whose content names
 * the table data instead.
 */
package com.fr.web.core.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCPreviewDatasourceAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
        String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");

		// An empty name writes nothing, and the writer is still flushed and closed.
		if (StringUtils.isNotEmpty(dataName)) {
			TableData td = DatasourceManager.getInstance().getTableData(
					dataName);
			try {
				out.write(ReportUtils.tableDataToFlexgridObject4WebPreview(td,
						100).toString());
			} catch (Exception e) {
				// Any exception from the preview, not only a missing table data, leads to this
				// fallback object.
				out.write(new JSONObject()
						.put("colModel",
								ReportUtils.getFlexgridPreviewErrorTitle())
						.put("content",
								"<table><tr><td>can't find tabledata:"
										+ escapeHTML(dataName) + "<td></tr></table>")
						.toString());

			}
		}

		out.flush();
		out.close();

	}

	// 请求参数写入HTML前转义
	private static String escapeHTML(String text) {
		// The & is replaced first, so the entities added afterwards are not escaped again.
		return text.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	public String getCMD() {
		return "priview_ac_datasource";
	}

}
