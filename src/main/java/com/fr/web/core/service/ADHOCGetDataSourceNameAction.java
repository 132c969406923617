/*
 * Returns the names of all configured data connections as a JSON array of value and text pairs,
 * with both set to the connection name.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 扩展成为，直接获取数据连接
 * 
 * 
 */
public class ADHOCGetDataSourceNameAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "get_ac_datasource_name";
	}

	/*
	 * 返回数据源名
	 * 
	 * @param req 请求
	 * 
	 * @param res 响应
	 * 
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        JSONArray ja = new JSONArray();
        Iterator<String> iterator = DatasourceManager.getInstance().getConnectionNameIterator();
		String conName;
		while (iterator.hasNext()) {
			conName = iterator.next();

			ja.put(new JSONObject().put("value", conName).put("text", conName));
		}

		// The array is passed through BaseUtils.jsonEncode before being printed as a string.
		WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
	}

}
