/*
 * Answers "gs_tabledata_column". It looks up the server table data named by "tableDataName" and
 * writes each column name as an object whose "text" and "value" are both that name.
 */
package com.fr.web.core.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the column names of the server table data named by "tableDataName" as text/value pairs;
 * an unknown name gives "[]".
 */
public class GeneralServerTableDataColumnAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONArray ja = new JSONArray();
		TableData tableData = DatasourceManager.getInstance().getTableData(WebUtils.getHTTPRequestParameter(req, "tableDataName"));
		if (tableData != null) {
			// The model is built with a calculator created here, not one tied to the request or to
			// a session.
			DataModel model = tableData.createDataModel(Calculator.createCalculator());
			try {
				for (int i = 0; i < model.getColumnCount(); i++) {
					String name = model.getColumnName(i);
					ja.put(new JSONObject().put("text", name).put("value", name));
				}
			} finally {
				// release is in finally, so the model is freed even when reading a column name
				// throws.
				model.release();
			}
		}
		WebUtils.printAsJSON(res, ja);
	}

	public String getCMD() {
		return "gs_tabledata_column";
	}
}
