/*
 * Answers command "se_getalltransfers" with a JSON array that has one object per name from
 * SAPTransferManager's name iterator, using the name as both "text" and "value"; for example, name
 * X becomes {"text":"X","value":"X"}. The privilege check is left to ScheduleService, which
 * dispatches this action.
 */
package com.fr.schedule.web;

import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的sap转换对象的名称.
 */
public class ScheduleGetAllTransfersAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);

        JSONArray ja = new JSONArray();
        SAPTransferManager sptf = SAPTransferManager.getInstance();
        for (Iterator iterator = sptf.getSAPTransferNameIterator(); iterator.hasNext();) {
            JSONObject jo = new JSONObject();
            Object name = iterator.next();
            jo.put("text", name);
            jo.put("value", name);
            ja.put(jo);
        }

        // With no transfer names the body is just "[]".
        out.print(ja.toString());

        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_getalltransfers";
    }
}
