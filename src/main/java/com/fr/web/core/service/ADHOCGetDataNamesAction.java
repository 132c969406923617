/*
 * Lists every ADHOC data name as a JSON object holding its text, its type as value, and an icon
 * class.
 */
package com.fr.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 界面上拖动数据源
 * 
 */
public class ADHOCGetDataNamesAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_get_data_name";
	}

	/*
	 * 从服务器得到数据的方法
	 * 
	 * @param req 请求
	 * 
	 * @param res 响应
	 * 
	 * @throws Exception 异常
	 */

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        Iterator<String> iterator = DatasourceManager.getInstance().getADHOCNameIterator();
        JSONArray ja = new JSONArray();

		String dataName;
		while (iterator.hasNext()) {
			dataName = iterator.next();
            ADHOCTableData ad = DatasourceManager.getInstance().getADHOC(dataName);

            JSONObject obj = new JSONObject();
			// When a name resolves to no ADHOC table data, an empty object is still appended. This
			// keeps the array the same length as the name iterator.
			if (ad != null) {
				obj.put("text", dataName)
						.put("value", ad.getType())
						.put("icon", ad.getIconClass());
			}

			ja.put(obj);
		}

		WebUtils.printAsJSON(res, ja);
	}
}
