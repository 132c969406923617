/*
 * Base for union relations tied to one table, identified by its connection, schema and table
 * names. It handles the JSON keys and XML attributes for those names and declares the hooks that
 * subclasses fill in for column shape and index building. getColumnIndex lets subclasses find a
 * source column by name. getColumnChangedHashCode folds the three names into a value that
 * subclasses extend with their own settings.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class BIFieldUnionRelation implements XMLable, AddColumn{
    /**
     * 联合关系
     */
    private static final long serialVersionUID = -7692963103208593031L;
    public static final String XML_TAG = "BIFieldUnionRelation";
    protected String dbName;
    protected String schemaName;
    protected String tableName;
    
    public BIFieldUnionRelation(){

    }
    
    public BIFieldUnionRelation(String dbName, String schemaName, String tableName){
        this.dbName = dbName;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }
    
    public JSONObject asJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("connection_name", dbName);
        object.put("schema_name", schemaName);
        object.put("table_name", tableName);
        return object;
    }
    
    public void readXML(XMLableReader reader) {
        // The schema defaults to null when the attribute is missing, while the connection and
        // table names default to an empty string.
        dbName = reader.getAttrAsString("dbName", "");
        schemaName = reader.getAttrAsString("schema", null);
        tableName = reader.getAttrAsString("tableName", "");
    }
    
    public void writeXML(XMLPrintWriter writer) {
        // Writes only attributes, with no tag of its own; the subclasses shown open their own tag
        // and write these attributes themselves instead of calling this method.
        writer.attr("dbName", dbName).attr("tableName", tableName).attr("schema", schemaName);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDbName() {
        return dbName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }
    
    public abstract int getColumnLength();
    
    public abstract int getColumnType(BIDataColumn[] columns);
    
    public abstract String getFieldName(int i);
    
    public abstract int getColumnSize(int i, BIDataColumn[] biColumns);
    
    public abstract void createIndexMap(long[] positions,long rowCount, BIDataColumn[] columns, String targetGenerateRoot, int primaryKeyFieldNum, int foreignKeyFieldNum, long blockSize);
    
    /**
     * A linear scan that returns the first column whose field name matches, or -1 when none does;
     * callers must check for -1 before indexing.
     */
    protected static int getColumnIndex(BIDataColumn[] biColumns, String id_field_name) {
        int length = biColumns.length;
        for (int i = 0; i < length; i++) {
            if(ComparatorUtils.equals(biColumns[i].getFieldName(), id_field_name)){
                return i;
            }
        }
        return -1;
    }
    
    public abstract String getIdFieldName();
    
    public int getColumnChangedHashCode(){
        // With all three names null, the result is 31*(31*(31*1+0)+0)+0 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getDbName() == null) ? 0 : getDbName().hashCode());
        // A schema equal to the literal string "null" hashes the same as a null schema, so both
        // forms give the same value.
        result = prime * result + ((getSchemaName() == null || getSchemaName().equals("null")) ? 0 : getSchemaName().hashCode());
        result = prime * result + ((getTableName() == null) ? 0 : getTableName().hashCode());
        return result;
    }

}
