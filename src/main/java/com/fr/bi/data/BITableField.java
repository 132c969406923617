/*
 * Fills a table's connection, schema and table name from JSON; each of connection_name,
 * schema_name and table_name is read only when present.
 */
package com.fr.bi.data;

import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

/**
 * 表信息，表名和所属连接
 */
public class BITableField extends BIAbstractTableDefine implements ParseJSON {

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("connection_name")) {
            super.setDbName(jo.getString("connection_name"));
        }
        if (jo.has("schema_name")) {
            super.setSchema(jo.getString("schema_name"));
        }
        if (jo.has("table_name")) {
            super.setTableName(jo.getString("table_name"));
        }

    }


}
