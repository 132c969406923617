/*
 * Marks a directory node that points at a BI report by its numeric id. It adds that one value to
 * the fields BaseEntry already holds. createJSONConfig and parseJSON add a "reportId" key to the
 * base JSON, and the two property methods fold the id into the base checks. BaseEntry's equals and
 * hashCode then join those checks with the entry id.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * Entry of a BI report, by the id of the report. Persisted to fr_bireportentry through TABLE_MAPPER, with type prefix "7".
 */
public class BIReportEntry extends BaseEntry {

	public static final String TYPE_PREFIX = "7";

	public static final String TABLE_NAME = "fr_bireportentry";

	/**
	 * Zero until it is set or parsed; JSON without "reportId" keeps the current value.
	 */
	private long reportId = 0;

	public BIReportEntry() {
		super();
	}

	public long getReportId() {
		return reportId;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * Must stay in step with TYPE_PREFIX "7".
	 */
	public int getEntryType() {
		return 7;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		// Written as a plain number, unlike the base "id", which carries the type prefix.
		jo.put("reportId", reportId);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		if (jo.has("reportId")) {
			this.reportId = jo.getLong("reportId");
		}
	}

	protected int hashCode4Properties() {
		// Folds the 64-bit id into an int by XOR of its high and low halves; reportId 5 adds 5 to
		// 31 times the base hash.
		return 31 * super.hashCode4Properties() + (int) (reportId ^ (reportId >>> 32));
	}

	public boolean equals4Properties(Object obj) {
		// instanceof, not a class check, so this can match a subclass; BaseEntry.equals adds the
		// exact-class test.
		if (!(obj instanceof BIReportEntry)) {
			return false;
		}
		return super.equals4Properties(obj) && this.reportId == ((BIReportEntry) obj).reportId;
	}

	/**
	 * Field and column names differ here: parentId is stored in "parent" and displayName in
	 * "name".
	 */
	public static final ObjectTableMapper TABLE_MAPPER =
		new ObjectTableMapper(BIReportEntry.class, new Table(TABLE_NAME),
				new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
			new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("reportId", Types.INTEGER, "reportId", new ColumnSize(10), false),
			new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
		}, 0);
}
