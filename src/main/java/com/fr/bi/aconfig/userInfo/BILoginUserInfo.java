package com.fr.bi.aconfig.userInfo;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The table that tells, for each platform user name, the values that filters on "the login user"
 * use: the table and the field that holds the user name. Its cube is generated with the packages.
 */
public class BILoginUserInfo implements XMLable {

	private static final long serialVersionUID = 4829367013498560312L;
	public static final String XML_TAG = "BILoginUserInfo";

	private BITableDataSource tableDataSource;
	private String fieldName;

	public BILoginUserInfo() {
	}

	public BILoginUserInfo(BITableDataSource tableDataSource, String fieldName) {
		this.tableDataSource = tableDataSource;
		this.fieldName = fieldName;
	}

	public BITableDataSource getTableDataSource() {
		return tableDataSource;
	}

	public String getFieldName() {
		return fieldName;
	}

	public BITableKey getTableKey() {
		// Needs a table to be set.
		return new BITableKey(tableDataSource.getDbName(), tableDataSource.getSchema(), tableDataSource.getTableName());
	}

	/**
	 * The value of the given column of this table in the first row of the user; null when the user
	 * has no row or the column is of another table.
	 */
	public Object getFieldValue(String userName, ColumnKey key) {
		// Only columns of this same table can be answered from the user's row.
		if (tableDataSource == null || userName == null || key == null || !key.tableEquals(getTableKey())) {
			return null;
		}
		try {
			TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(getTableKey());
			int userColumn = ti.getColumnIndex(fieldName);
			// A negative index means the user field is not in the cube table.
			if (userColumn < 0) {
				return null;
			}
			GroupValueIndex gvi = ti.getIndex(userColumn, userName);
			if (gvi == null) {
				return null;
			}
			// An array so the traversal action can write to it; -1 means no row has been found
			// yet.
			final int[] row = new int[]{-1};
			gvi.BrokenableTraversal(new BrokenTraversalAction() {
				public boolean actionPerformed(int pos) {
					// Only the first row is kept: the index kinds disagree on which answer stops the walk.
					if (row[0] < 0) {
						row[0] = pos;
					}
					return true;
				}
			});
			// The value comes from the asked column, not the user column, at the user's row.
			return row[0] < 0 ? null : ti.getRow(key.getColumnIndex(), row[0]);
		} catch (Exception e) {
			// Any failure while reading the cube is logged and treated as no value.
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public JSONObject asJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// Without a table the JSON is empty.
		if (tableDataSource != null) {
			jo.put("connection_name", tableDataSource.getDbName());
			jo.put("schema_name", tableDataSource.getSchema());
			jo.put("table_name", tableDataSource.getTableName());
			jo.put("field_name", fieldName);
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Missing attributes give null names. A bare tag still yields a data source, just with
			// null names, rather than none.
			tableDataSource = new BITableDataSource(reader.getAttrAsString("connection", null),
					reader.getAttrAsString("schema", null), reader.getAttrAsString("table", null));
			fieldName = reader.getAttrAsString("field", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// A bare tag when no table is set, which readXML reads back with null names.
		if (tableDataSource != null) {
			writer.attr("connection", tableDataSource.getDbName()).attr("schema", tableDataSource.getSchema())
					.attr("table", tableDataSource.getTableName()).attr("field", fieldName);
		}
		writer.end();
	}

	/**
	 * Shallow copy: the data source is shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
