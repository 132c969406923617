package com.fr.bi.data.db;

import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONObject;

/**
 * A column of a table of a connection or of a server data set: its name, its java.sql.Types type,
 * its declared size and the remark the database gives it.
 */
public class BIColumn extends BIDBObject {

	private String columnName;
	private int type;
	private int columnSize;
	private String remarks;

	public BIColumn(String columnName, int type, int columnSize, String remarks) {
		this.columnName = columnName;
		this.type = type;
		this.columnSize = columnSize;
		this.remarks = remarks;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * The java.sql.Types type of the column.
	 */
	public int getType() {
		return type;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public String getRemarks() {
		return remarks;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("field_name", columnName);
		// field_type holds what BIDataUtils.checkColumnType makes of the java.sql type, not the
		// raw code. The remark is not written.
		jo.put("field_type", BIDataUtils.checkColumnType(type));
		jo.put("column_size", columnSize);
		return jo;
	}
}
