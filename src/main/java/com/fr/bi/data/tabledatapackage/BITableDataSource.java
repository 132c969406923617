/*
 * Describes where a BI table's data comes from (a connection name, an optional schema and a table
 * name), set through the constructor, the setters or parseJSON. getBaseBITable resolves it into a
 * BITable through BIDataUtils, choosing a database lookup or a server-dataset lookup by the
 * connection name.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

/**
 * 这个类定义了数据源对象.
 *
 */
public class BITableDataSource implements ParseJSON {

    private String dbName;
    private String schema;//如果用的是服务器数据，这个字段就没有值了，因为服务器的数据没有schema的概念
    private String tableName;

	public BITableDataSource(String dbName,String schema,String tableName) {
		this.dbName = dbName;
		this.schema = schema;
		this.tableName = tableName;
	}
    public BITableDataSource() {
    }

    /**
     * Database sources are looked up by connection, schema and table; any other source is looked
     * up by table name alone.
     */
    public BITable getBaseBITable() {
        BITable baseBITable = null;
        if (isDB()) {
            baseBITable = BIDataUtils.getDBTable(getDbName(), schema, tableName);
        } else {
            baseBITable = BIDataUtils.getServerBITable(tableName);
        }
        return baseBITable;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public String getDbName() {
        return dbName;
    }
    
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
    
    public boolean isDB(){
    	// Any dbName that is not equal to this fixed marker string counts as a database
    	// connection.
    	return !ComparatorUtils.equals("\u670d\u52a1\u5668\u6570\u636e\u96c6", dbName);    	
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

	@Override
    public String toString() {
        // With schema null this gives "conn.orders"; with a schema it gives "conn.sales.orders".
        return new StringBuffer().append(dbName).append(".").append((schema == null) ? tableName : new StringBuffer().append(schema).append(".").append(tableName).toString()).toString();
    }
	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Only keys present in the JSON overwrite fields, so absent keys keep their earlier
		// values.
		if(jo.has("connection_name")){
			this.dbName= jo.getString("connection_name");
		}
		if(jo.has("schema_name")){
			this.schema= jo.getString("schema_name");
		}
		if(jo.has("table_name")){
			this.tableName= jo.getString("table_name");
		}
	}
}
