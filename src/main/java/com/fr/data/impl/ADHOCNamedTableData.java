/*
 * Ad-hoc dataset that reads from a server dataset referenced by name. It adds that name to the
 * base class's JSON and XML forms and wraps it in a NameTableData whenever data is needed.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即时查询数据集: 引用服务器上的一个数据集.
 */
public class ADHOCNamedTableData extends ADHOCTableData {
	public static final int TYPE = 1;

	private String tableDataName;

	public int getType() {
		return TYPE;
	}

	public String getIconClass() {
		return "adhoc-server";
	}

	public String getTableDataName() {
		return tableDataName;
	}

	public void setTableDataName(String tableDataName) {
		this.tableDataName = tableDataName;
	}

	protected TableData createTableData() {
		// Without a name there is no source, and the base class then returns an empty data model
		// and no parameters.
		return tableDataName == null ? null : new NameTableData(tableDataName);
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = super.createJSON();
		jo.put("tableData", tableDataName);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// A JSON object without tableData keeps the current name rather than clearing it.
		if (jo.has("tableData")) {
			tableDataName = jo.getString("tableData");
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The base readXML runs first for every node. This part reacts only to the ADHOCNamed
		// child and reads its tableData attribute, defaulting to null.
		if (reader.isChildNode() && "ADHOCNamed".equals(reader.getTagName())) {
			tableDataName = reader.getAttrAsString("tableData", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("ADHOCNamed");
		// The ADHOCNamed tag is written even when there is no name; only the attribute is left
		// out.
		if (tableDataName != null) {
			writer.attr("tableData", tableDataName);
		}
		writer.end();
	}
}
