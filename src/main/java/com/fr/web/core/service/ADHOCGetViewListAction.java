/*
 * Sends the column names of the ADHOC table data named by viewname as a flat JSON array of
 * strings.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 如果是OLAP数据，点击节点或者拖动列出视图列表
 * 
 */
public class ADHOCGetViewListAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "view_ac_list";
	}

	/*
	 * 调用视图的方法
	 * 
	 * @param req 请求
	 * 
	 * @param res 响应
	 * 
	 * @throws Exception 异常
	 */

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        ADHOCTableData ta = DatasourceManager.getInstance()
				.getADHOC(viewName);
		JSONArray ja = new JSONArray();

		// 从左边菜单树选择数据集时，只显示数据集中的列
		DataModel ds = ta.createDataModel(null);

		// Unlike the fields action, names are sent bare rather than as value and text objects.
		for (int i = 0, len = ds.getColumnCount(); i < len; i++) {
            ja.put(ds.getColumnName(i));

		}
		ds.release();
		WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));

	}

}
