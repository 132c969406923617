/*
 * Answers "get_full_table_infor_by_connection_schema_table_name" with one JSON object describing a
 * database table. The object holds its connection, schema and table names, a translated table
 * name, and a "fields" array in which each column's own JSON gets a translated "field_name_text".
 * An unknown table prints {} and the action stops there.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A table of a connection with its display name and its fields, each with its display name and
 * type; {} when there is no such table.
 */
public class BIGetFullTableInforByConnectionSchemaTableNameAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_full_table_infor_by_connection_schema_table_name";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The literal text "null" from the page stands for no schema.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		BITable table = BIDataUtils.getDBTable(connectionName, schemaName, tableName);
		if (table == null) {
			WebUtils.printAsJSON(res, new JSONObject());
			return;
		}
		BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);
		// schema_name is put after the "null" conversion, and that same schema is passed to
		// translateTableName.
		JSONObject jo = new JSONObject().put("connection_name", connectionName).put("schema_name", schemaName)
				.put("table_name", tableName).put("table_name_text", translater.translateTableName(schemaName, tableName));
		JSONArray fields = new JSONArray();
		// Columns are listed in the table's index order, from 0 to getBIColumnLength() - 1, so the
		// page sees them in the database table's order.
		for (int i = 0; i < table.getBIColumnLength(); i++) {
			BIColumn column = table.getBIColumn(i);
			fields.put(column.createJSON().put("field_name_text", translater.translateFieldName(column.getColumnName())));
		}
		jo.put("fields", fields);
		WebUtils.printAsJSON(res, jo);
	}
}
