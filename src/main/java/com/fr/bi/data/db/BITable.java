package com.fr.bi.data.db;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table of a connection, or a server data set, with its columns in order and the remark the
 * database gives it.
 */
public class BITable extends BIDBObject {

	private String schema;
	private String tableName;
	private String remarks;
	/**
	 * Columns keep the order they were added in, which is the order of "fields" in the JSON.
	 */
	private List columns = new ArrayList();

	public BITable(String schema, String tableName, String remarks) {
		this.schema = schema;
		this.tableName = tableName;
		this.remarks = remarks;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	public void addBIColumn(BIColumn column) {
		columns.add(column);
	}

	public Iterator getBIColumnIterator() {
		return columns.iterator();
	}

	public int getBIColumnLength() {
		return columns.size();
	}

	public BIColumn getBIColumn(int index) {
		return (BIColumn) columns.get(index);
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("table_name", tableName);
		jo.put("schema_name", schema);
		JSONArray fields = new JSONArray();
		for (int i = 0; i < columns.size(); i++) {
			fields.put(getBIColumn(i).createJSON());
		}
		jo.put("fields", fields);
		return jo;
	}

	/**
	 * The names that the database itself gives the table and its columns (their remarks), in the
	 * form BIConnectionManager saves translations from.
	 */
	public JSONObject asJson4TableTranslater(String connectionName) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("connection_name", connectionName);
		jo.put("schema_name", schema);
		jo.put("table_name", tableName);
		// A blank remark leaves the key out rather than writing an empty text.
		if (StringUtils.isNotBlank(remarks)) {
			jo.put("table_name_text", remarks);
		}
		JSONArray fields = new JSONArray();
		for (int i = 0; i < columns.size(); i++) {
			BIColumn column = getBIColumn(i);
			JSONObject field = new JSONObject();
			field.put("field_name", column.getColumnName());
			// Same for a column: with a blank remark, only field_name is written.
			if (StringUtils.isNotBlank(column.getRemarks())) {
				field.put("field_name_text", column.getRemarks());
			}
			fields.put(field);
		}
		jo.put("translated_fields", fields);
		return jo;
	}
}
