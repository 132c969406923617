/*
 * Provides a dictionary whose rows come from one database table. asTableData builds a DBTableData
 * over the configured connection, running a select statement produced by DataUtils.createSelectSQL
 * for the configured schema and table, and the parent's key and value column indexes pick the
 * columns. The setters for connection, table and schema each call the inherited reset after
 * storing their value. The settings are stored in XML as a DBDictAttr node plus a Connection node,
 * and in JSON with the connection given by name.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据库字典
 * DBDict.
 *
 */
public class DatabaseDictionary extends FormulaDisplayDictionary {

    protected Connection databaseConnection;
    protected String tableName;
    protected String schema;

    public DatabaseDictionary() {
        // Defaults to an unconfigured JDBC connection, an empty table name, key column 1 and value
        // column 2.
        this(new JDBCDatabaseConnection(), "", 1, 2);
    }

    public DatabaseDictionary(Connection dbc, String tableName, int keyIdx, int valueIdx) {
        setDatabaseConnection(dbc);
        setTableName(tableName);
        setKeyColumnIndex(keyIdx);
        setValueColumnIndex(valueIdx);
    }

    public Connection getDatabaseConnection() {
        return databaseConnection;
    }

    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
        reset();
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
        reset();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        reset();
    }

    protected TableData asTableData(Calculator cal) {
        java.sql.Connection con = null;

        try {
            // A real connection is opened only to find the SQL dialect for the select statement;
            // the finally block closes it whether or not the build succeeded.
            con = this.databaseConnection.createConnection();
            return new DBTableData(this.databaseConnection, DataUtils.createSelectSQL(this.schema, this.tableName, DialectFactory.generateDialect(con)));
        } catch (Exception e) {
            // Any failure, such as a database that cannot be reached, is logged and null is
            // returned instead of a table data.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(con);
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Three tag names are accepted for the same attributes. An absent tableName or
            // schemaName leaves the current value, while an absent ki or vi sets that index to 0.
            if ("DBDictAttr".equals(tagName) || "DBMapAttr".equals(tagName) || "JDBCMapAttr".equals(tagName)) {
                String tableName;
                if ((tableName = reader.getAttrAsString("tableName", null)) != null) {
                    setTableName(tableName);
                }
                String schemaName;
                if ((schemaName = reader.getAttrAsString("schemaName", null)) != null) {
                    setSchema(schemaName);
                }

                setKeyColumnIndex(reader.getAttrAsInt("ki", 0));
                setValueColumnIndex(reader.getAttrAsInt("vi", 0));
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                // Replacing the connection also triggers reset through the setter.
                setDatabaseConnection(DataXMLUtils.readXMLConnection(reader));
            } else if ("Condition".equals(tagName)) {
                setCondition(DataXMLUtils.readCondition(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DBDictAttr")
                .attr("tableName", getTableName())
                .attr("schemaName", getSchema())
                .attr("ki", getKeyColumnIndex())
                .attr("vi", getValueColumnIndex())
                .end();
        if (getDatabaseConnection() != null)
            DataXMLUtils.writeXMLConnection(writer, getDatabaseConnection());
        if (condition != null)
            DataXMLUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        DatabaseDictionary dict = (DatabaseDictionary) super.clone();
        if (databaseConnection != null) {
            // The connection and condition are cloned so the copy can be reconfigured without
            // changing this dictionary.
            dict.databaseConnection = (Connection) getDatabaseConnection().clone();
        }
        if (condition != null) dict.condition = (Condition) condition.clone();
        return dict;
    }

    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DatabaseDictionary)) return false;
        return super.equals(obj)
                && ComparatorUtils.equals(this.databaseConnection, ((DatabaseDictionary) obj).databaseConnection)
                && ComparatorUtils.equals(this.tableName, ((DatabaseDictionary) obj).tableName)
                && ComparatorUtils.equals(this.schema, ((DatabaseDictionary) obj).schema);
    }

    public String toString() {
        return new StringBuffer().append("DBDictionary")
                .append(databaseConnection).append("[TableName:")
                .append(getTableName()).append("]").toString();
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("keyIndex", this.getKeyColumnIndex());
        jo.put("valueIndex", this.getValueColumnIndex());
        // Only the connection name is stored, read by casting to NameDatabaseConnection, so this
        // method expects a named connection; parseJSON rebuilds such a connection from that name.
        jo.put("databaseName", ((NameDatabaseConnection) this.databaseConnection).getName());
        jo.put("tableName", this.tableName);
        jo.put("schema", this.schema);

        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Only keys present in the object are applied; missing keys leave the current settings as
        // they are.
        if (jo.has("keyIndex")) {
            this.setKeyColumnIndex(jo.getInt("keyIndex"));
        }
        if (jo.has("valueIndex")) {
            this.setValueColumnIndex(jo.getInt("valueIndex"));
        }
        if (jo.has("databaseName")) {
            this.setDatabaseConnection(new NameDatabaseConnection(jo.getString("databaseName")));
        }
        if (jo.has("tableName")) {
            this.setTableName(jo.getString("tableName"));
        }
        if (jo.has("schema")) {
            this.setSchema(jo.getString("schema"));
        }
    }
}
