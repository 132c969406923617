package com.fr.fs.web.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器数据集(参数dsName)的列名
 */
public class FSManagerModuleGetTabledataColumns extends ActionNoSessionCMD {

	public String getCMD() {
		return "getTabledataColumns";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The check comes before any table data is read, so a caller without the custom module
		// privilege gets no columns at all.
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(ServiceUtils.getCurrentUserID(req))) {
			throw new NoPrivilegeException();
		}
		JSONArray ja = new JSONArray();
		// When no table data has the name dsName, the answer is an empty JSON array rather than an
		// error.
		TableData tableData = DatasourceManager.getInstance().getTableData(WebUtils.getHTTPRequestParameter(req, "dsName"));
		if (tableData != null) {
			DataModel model = tableData.createDataModel(Calculator.createCalculator());
			// Names are written in the model's column order, index 0 first.
			for (int i = 0; i < model.getColumnCount(); i++) {
				ja.put(model.getColumnName(i));
			}
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write(ja.toString());
		pw.flush();
		pw.close();
	}
}
