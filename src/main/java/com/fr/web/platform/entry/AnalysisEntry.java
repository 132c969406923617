/*
 * An entry type that holds, on top of the base entry's fields, the name of a server table data. It
 * writes and reads that name in its JSON config and counts it in equality and hashing.
 * TABLE_MAPPER ties its fields to columns of fr_analysisentry, several of them under other column
 * names.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * Entry of an analysis over a server table data. Persisted to fr_analysisentry through TABLE_MAPPER, with type prefix "4".
 */
public class AnalysisEntry extends BaseEntry {

	public static final String TYPE_PREFIX = "4";

	public static final String TABLE_NAME = "fr_analysisentry";

	/**
	 * Null until set or parsed; a null name adds 0 to the hash.
	 */
	private String tableDataName = null;

	public AnalysisEntry() {
		super();
	}

	public String getTableDataName() {
		return tableDataName;
	}

	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * Must stay in step with TYPE_PREFIX "4".
	 */
	public int getEntryType() {
		return 4;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		// Written under the same key that parseJSON reads, so a config written here reads back to
		// the same name.
		jo.put("tableDataName", tableDataName);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// A config without the key leaves the current name unchanged rather than clearing it.
		if (jo.has("tableDataName")) {
			this.tableDataName = jo.getString("tableDataName");
		}
	}

	protected int hashCode4Properties() {
		// Folds the name into the base hash with a factor of 31, matching the name comparison in
		// equals4Properties.
		return 31 * super.hashCode4Properties() + (tableDataName == null ? 0 : tableDataName.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		// An object of any other class is unequal, even when the base properties match.
		if (!(obj instanceof AnalysisEntry)) {
			return false;
		}
		return super.equals4Properties(obj) && ComparatorUtils.equals(this.tableDataName, ((AnalysisEntry) obj).tableDataName);
	}

	/**
	 * Field id is the integer primary key; parentId is stored in column parent and displayName in
	 * column name, and the other fields are stored in columns of their own names.
	 */
	public static final ObjectTableMapper TABLE_MAPPER =
		new ObjectTableMapper(AnalysisEntry.class, new Table(TABLE_NAME),
				new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
			new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("tableDataName", Types.VARCHAR, "tableDataName", new ColumnSize(255), false),
			new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
		}, 0);
}
