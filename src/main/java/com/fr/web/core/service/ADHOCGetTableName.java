/*
 * Lists the tables of the connection named by the datalink parameter. Each entry carries the table
 * name as both text and value, plus its schema.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取表(或者函数)
 * 
 */
public class ADHOCGetTableName extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_table_name";
	}

	/*
	 * 获得表的方法
	 * 
	 * @param req 请求
	 * 
	 * @param res 响应
	 * 
	 * @throws Exception 异常
	 */

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String dataName = WebUtils.getHTTPRequestParameter(req, "datalink");
		JSONArray ja = new JSONArray();
		// An empty or missing datalink skips the lookup and sends an empty array [].
		if (StringUtils.isNotEmpty(dataName)) {
			Connection con = DatasourceManager.getInstance().getConnection(
					dataName);
			// Only objects of type TABLE are requested here. Views and procedures are listed by
			// the table tree action instead.
			TableProcedure[] tables = FRContext.getCurrentEnv()
					.getTableProcedure(con, "TABLE", null);

			for (int i = 0, len = tables.length; i < len; i++) {
				ja.put(new JSONObject()
						.put("text", tables[i].getName())
						.put("value", tables[i].getName())
						.put("schema", tables[i].getSchema()));
			}
		}
		WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));

	}
}
