/*
 * Lists the column names of the ADHOC table data named by viewname as value and text pairs for
 * checkboxes. Both members of each pair hold the same column name.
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

/**
 *
 * 返回form内的复选框
 *
 */
public class ADHOCGetDataFieldsAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_data_field";
    }

    /*
     * 返回复选框的值
     * @param  req 请求
     * @param  res 响应
     * @throws  Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        // When the parameter is absent, the method returns without writing any response body.
        if (viewName == null) {
            return;
        }
        ADHOCTableData ta = DatasourceManager.getInstance().getADHOC(viewName);
        JSONArray rtJA = new JSONArray();

        // The data model is opened only to read column names. It is released once they have been
        // copied into rtJA.
        DataModel ds = ta.createDataModel(null);

        for (int i = 0, len = ds.getColumnCount(); i < len; i++) {
            rtJA.put(new JSONObject().put("value", ds.getColumnName(i)).put("text", ds.getColumnName(i)));
        }
        ds.release();

        WebUtils.printAsString(res, BaseUtils.jsonEncode(rtJA));
    }
}
