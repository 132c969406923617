/*
 * Builds a table location, or a location plus a field, directly from constructor arguments; the
 * three-argument form leaves the field name unset, at whatever default the superclass gives.
 */
package com.fr.bi.data;

/**
 * 表信息，表名和所属连接
 */
public class BITableFieldDefine extends BIAbstractFieldDefine {
    public BITableFieldDefine(String connection_name, String schema_name, String table_name) {
        super.setDbName(connection_name);
        super.setSchema(schema_name);
        super.setTableName(table_name);
    }

    public BITableFieldDefine(String connection_name, String schema_name, String table_name, String field_name) {
        super.setDbName(connection_name);
        super.setSchema(schema_name);
        super.setTableName(table_name);
        super.setFieldName(field_name);
    }
}
