/*
 * Imports table relations into the shared connection manager for the database tables listed in the
 * JSON "tables" parameter, then saves that manager as a resource and reports how many table names
 * were translated. Each entry names a table and a connection, and optionally a schema. One
 * connection is opened for each distinct connection name and reused by later entries. The
 * translation counter is reset before the loop so the returned count covers only this request.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIImportDBTableConnectionAction extends AbstractBIConfigureAction {
    @Override
    public String getCMD() {
        return "import_db_table_connection";
    }

    @Override
    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String tableTree = WebUtils.getHTTPRequestParameter(req, "tables");
        // Keyed by connection name, this map holds every connection opened here until the finally
        // block closes it.
        Map<String, Connection> connectionMap = new HashMap<String, Connection>();
        JSONArray jsonArray = null;
        // A malformed "tables" parameter throws here, before any connection is opened.
        jsonArray = new JSONArray(tableTree);
        BIDataUtils.resetTranslationCount();
        try {
        for(int i = 0; i < jsonArray.length(); i++){
            JSONObject jo = jsonArray.getJSONObject(i);
            String tableName = jo.getString("table_name");
            String connName = jo.getString("connection_name");
            String shcemaName = null;
            if(jo.has("schema_name")){
                shcemaName = jo.getString("schema_name");
            }
            // With three entries on connection A, only the first opens a connection and the other
            // two reuse it.
            if(!connectionMap.containsKey(connName)){
                connectionMap.put(connName,
                        DatasourceManager.getInstance().getConnection(connName)
                                .createConnection());
            }
            BIConnectionManager.getInstance().importDBRelationByTableName(connectionMap.get(connName), connName, shcemaName, tableName);
        }
        FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
        } finally {
        // Connections are closed after a normal run and also when the loop or the write throws.
        Iterator<String> it = connectionMap.keySet().iterator();
        while(it.hasNext()){
            DBUtils.closeConnection(connectionMap.get(it.next()));
        }
        }
        JSONObject jo = new JSONObject();
        jo.put("import_table_relation_count", BIDataUtils.getTableNameTranslatedCount());
        WebUtils.printAsJSON(res, jo);
    }
}
