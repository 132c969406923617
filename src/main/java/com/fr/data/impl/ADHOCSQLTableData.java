/*
 * Ad-hoc dataset that runs a SQL query on a database connection known by name. The connection name
 * and query are kept in JSON under database and sql, and in XML as attributes of an ADHOCSQL tag
 * written after the base tag.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即时查询数据集: 在一个命名的数据连接上执行SQL.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
	public static final int TYPE = 0;

	private String databaseName;
	private String query;

	public int getType() {
		return TYPE;
	}

	public String getIconClass() {
		return "adhoc-sql";
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	protected TableData createTableData() {
		// Both the connection name and the query are needed; if either is missing, the base class
		// treats the dataset as empty.
		if (databaseName == null || query == null) {
			return null;
		}
		// A new DBTableData is built on every call, so changes to the name or query take effect on
		// the next request for data or parameters.
		return new DBTableData(new NameDatabaseConnection(databaseName), query);
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = super.createJSON();
		jo.put("database", databaseName);
		jo.put("sql", query);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// Keys are read separately, so a JSON object carrying only sql updates the query and keeps
		// the current connection name.
		if (jo.has("database")) {
			databaseName = jo.getString("database");
		}
		if (jo.has("sql")) {
			query = jo.getString("sql");
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Both attributes come from the same ADHOCSQL node, and an absent attribute sets its field
		// to null.
		if (reader.isChildNode() && "ADHOCSQL".equals(reader.getTagName())) {
			databaseName = reader.getAttrAsString("database", null);
			query = reader.getAttrAsString("sql", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("ADHOCSQL");
		if (databaseName != null) {
			writer.attr("database", databaseName);
		}
		if (query != null) {
			writer.attr("sql", query);
		}
		writer.end();
	}
}
