/*
 * Builds a monitoring snapshot from the session visit records. It counts distinct users, turns
 * each record into a four-element row under visitinfor, reports the JVM memory figures in
 * megabytes, and joins the connection pool information. store does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.data.pool.MemoryConnection;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.util.List;

public class MonitorInforDataModel extends ServerDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {
        List visitRecordList = BaseUtils.getVisitInforFromSession();
        int usercount = 0;
        JSONArray array = new JSONArray();
        for (int i = 0; i < visitRecordList.size(); i++) {
            JSONObject j1 = (JSONObject) visitRecordList.get(i);
            int k = 0;
            // The inner scan checks only earlier records, and k reaches i only when none of them
            // has the same user. For users a, b, a the count goes 1, 2 and then stays 2.
            for (k = 0; k < i; k++) {
                JSONObject j2 = (JSONObject) visitRecordList.get(k);
                if (j1.getString("user").equals(j2.getString("user"))) {
                    break;
                }
            }
            if (i == k) {
                usercount++;
            }
            // Both the IPv6 and IPv4 loopback addresses are rewritten in the record object itself
            // before its row is built.
            if (j1.getString("ip").equals("0:0:0:0:0:0:0:1") || j1.getString("ip").equals("127.0.0.1")){
                j1.put("ip", "localhost");
            }
            JSONArray a = new JSONArray();
            a.put(j1.getString("name"));
            a.put(j1.getString("ip"));
            a.put(j1.getString("user"));
            a.put(j1.getString("startTime"));
            array.put(a);
        }       
        formData.put("usercount", usercount);
        formData.put("visitinfor", array);
        JSONObject jso = new JSONObject();
        // Collection is requested first so that the free-memory figure reflects space reclaimed
        // just before the reading.
        System.gc();
        Runtime runtime = Runtime.getRuntime();
        // Integer division rounds down. For example, 1,572,864 bytes becomes 1MB.
        formData.put("FreeMemory", new Long(runtime.freeMemory() / 1024 / 1024) + "MB");
        formData.put("TotalMemory", new Long(runtime.totalMemory() / 1024 / 1024) + "MB");
        formData.put("MaxMemory", new Long(runtime.maxMemory() / 1024 / 1024) + "MB");        
        JSONObject j = new JSONObject();
        String[] str = MemoryConnection.getConnectionInfo();
        // The entries are joined with HTML line breaks so the page shows one pool entry per line.
        formData.put("poolInfo", StableUtils.join(str, "<br>"));
    }

    protected void store(PlatFormData formData) throws Exception {

    }
}
