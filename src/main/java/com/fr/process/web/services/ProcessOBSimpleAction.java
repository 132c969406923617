/*
 * Answers the "allsimple" command with a JSON array holding one id/text/value object per
 * definition in ProcessDefineCache.
 */
package com.fr.process.web.services;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBSimpleAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ProcessOB[] processOBList = ProcessDefineCache.getInstance().getAllProcess();
        JSONArray array = new JSONArray();
        for (int i = 0, len = processOBList.length; i < len; i++) {
            JSONObject process = new JSONObject();
            process.put("id", processOBList[i].getId());
            process.put("text", processOBList[i].getName());
            // The name serves as both label and value, e.g. id 3 named "Leave" gives
            // {"id":3,"text":"Leave","value":"Leave"}.
            process.put("value", processOBList[i].getName());
            array.put(process);
        }
        ProcessServiceUtils.writeBack(res, array.toString());
    }

    @Override
    public String getCMD() {
        return "allsimple";
    }

}
