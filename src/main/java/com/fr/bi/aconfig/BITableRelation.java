/*
 * Pairs a primary key field with the foreign key field that refers to it and answers whether
 * either side lies in a given database, schema and table. It round-trips through JSON under the
 * names primaryKey and foreignKey. equals and hashCode go by both fields, so two relations built
 * from equal fields count as one, which is what lets a list's contains check skip duplicates.
 */
package com.fr.bi.aconfig;

import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * A relation between two tables: the primary key field of one table and the foreign key field of
 * the table that refers to it. In JSON: {"primaryKey": field, "foreignKey": field}, each field as
 * BIAbstractFieldDefine writes it.
 */
public class BITableRelation implements Serializable {

	private static final long serialVersionUID = 6245210870339163742L;
	private BIAbstractFieldDefine primaryKey;
	private BIAbstractFieldDefine foreignKey;

	public BITableRelation() {
	}

	public BITableRelation(BIAbstractFieldDefine primaryKey, BIAbstractFieldDefine foreignKey) {
		this.primaryKey = primaryKey;
		this.foreignKey = foreignKey;
	}

	public BIAbstractFieldDefine getPrimaryKey() {
		return primaryKey;
	}

	public BIAbstractFieldDefine getForeignKey() {
		return foreignKey;
	}

	/**
	 * Both keys lie in the same table, as a parent id column does.
	 */
	public boolean isSelfRelation() {
		// A null primary key is never a self relation; the foreign key is passed to tableEquals as
		// it is.
		return primaryKey != null && primaryKey.tableEquals(foreignKey);
	}

	public boolean matchForeignKey(String dbName, String schema, String tableName) {
		// Database, schema and table must all match, and the field name is not looked at; a null
		// foreign key matches nothing.
		return foreignKey != null && ComparatorUtils.equals(foreignKey.getDbName(), dbName)
				&& ComparatorUtils.equals(foreignKey.getSchema(), schema)
				&& ComparatorUtils.equals(foreignKey.getTableName(), tableName);
	}

	public boolean matchPrimaryKey(String dbName, String schema, String tableName) {
		return primaryKey != null && ComparatorUtils.equals(primaryKey.getDbName(), dbName)
				&& ComparatorUtils.equals(primaryKey.getSchema(), schema)
				&& ComparatorUtils.equals(primaryKey.getTableName(), tableName);
	}

	/**
	 * Compares only the field name, whatever table it belongs to.
	 */
	public boolean matchByForeignKeyField(String fieldName) {
		return foreignKey != null && ComparatorUtils.equals(foreignKey.getFieldName(), fieldName);
	}

	public JSONObject asJsonOfPrimaryKeyField() throws JSONException {
		return primaryKey.createJSON();
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		// The names written here are the ones parseJSON reads back.
		jo.put("primaryKey", primaryKey.createJSON());
		jo.put("foreignKey", foreignKey.createJSON());
		return jo;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		primaryKey = readField(jo.getJSONObject("primaryKey"));
		foreignKey = readField(jo.getJSONObject("foreignKey"));
	}

	private static BIAbstractFieldDefine readField(JSONObject jo) throws Exception {
		// Each side is read as a BITableFieldDefine, whatever define type it was written from; its
		// parseJSON is left to fill the empty parts.
		BITableFieldDefine field = new BITableFieldDefine(null, null, null);
		field.parseJSON(jo);
		return field;
	}

	public int hashCode() {
		// Example: side hashes 3 and 5 give 3*31+5 = 98. A null side counts as 0.
		return (primaryKey == null ? 0 : primaryKey.hashCode()) * 31 + (foreignKey == null ? 0 : foreignKey.hashCode());
	}

	public boolean equals(Object obj) {
		return obj instanceof BITableRelation
				&& ComparatorUtils.equals(primaryKey, ((BITableRelation) obj).primaryKey)
				&& ComparatorUtils.equals(foreignKey, ((BITableRelation) obj).foreignKey);
	}

	public String toString() {
		// Prints as primary->foreign, each side by its own toString, and a null side prints as
		// "null".
		return primaryKey + "->" + foreignKey;
	}
}
