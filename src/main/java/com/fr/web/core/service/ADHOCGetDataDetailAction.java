/*
 * Sends the description and a sample of the ADHOC table data named by the dataname parameter. The
 * sample is laid out column by column, with each column name followed by its first values.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetDataDetailAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_data_detail";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
        String receiveData = WebUtils.getHTTPRequestParameter(req, "dataname");
        ADHOCTableData ta = DatasourceManager.getInstance()
				.getADHOC(receiveData);
		JSONObject responseJSONObj = new JSONObject();
		JSONArray tableDataJA = new JSONArray();
		DataModel dataModel = ta.createDataModel(null);

		// The sample is capped at five rows. A model with 2 rows gives len 2, and one with 40 rows
		// gives 5.
		int len = (dataModel.getRowCount() > 5) ? 5 : dataModel.getRowCount();
		int columnCount = dataModel.getColumnCount();
		// Each inner array is one column, not one row. For two columns and three rows the result
		// is [[name0, v00, v10, v20], [name1, v01, v11, v21]].
		for (int col = 0; col < columnCount; col++) {
			JSONArray oneRowJA = new JSONArray();
			oneRowJA.put(dataModel.getColumnName(col));
			for (int row = 0; row < len; row++) {
				oneRowJA.put(dataModel.getValueAt(row, col));
			}
			tableDataJA.put(oneRowJA);
		}

		responseJSONObj.put("description", ta.getDescription());
		responseJSONObj.put("tabledata", tableDataJA);

		// The model is released before printing, after its values have been put into the JSON
		// arrays.
		dataModel.release();
		WebUtils.printAsString(resp, BaseUtils.jsonEncode(responseJSONObj));
	}

}
