/*
 * Returns the names of all table data known to the DatasourceManager as a JSON array of value and
 * text pairs. This is the same shape that the connection name action sends.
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
 *
 * 返回数据源名字
 *
 */
public class ADHOCGetTableDataNameAtion extends ActionNoSessionCMD {
    /*
     * 返回数据源方法
     * @param  req 请求
     * @param  res 响应
     * @throws  Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray rtJA = new JSONArray();
        Iterator<String> iterator = DatasourceManager.getInstance().getTableDataNameIterator();
        String tableDataName;
        while (iterator.hasNext()) {
            tableDataName = iterator.next();
            // Value and text are both the table data name. A client that reads either field gets
            // the same string.
            rtJA.put(new JSONObject().put("value", tableDataName).put("text", tableDataName));
        }

        WebUtils.printAsString(res, BaseUtils.jsonEncode(rtJA));
    }

    public String getCMD() {
        return "ac_tabledata_name";
    }
}
