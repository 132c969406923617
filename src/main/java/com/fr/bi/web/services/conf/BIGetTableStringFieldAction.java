/*
 * Lists the string-typed columns of a database table as [{field_name, field_name_text}]. The
 * "get_table_string_field" command reads the connection, schema and table from the request and
 * hands them to the static stringFields, which BIGetLoginUserStringColumnAction also calls for the
 * login user table.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The string fields of a table of a connection, the fields a login user name can be read from:
 * [{field_name, field_name_text}].
 */
public class BIGetTableStringFieldAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_table_string_field";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The page sends the text "null" when there is no schema.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		WebUtils.printAsJSON(res, stringFields(connectionName, schemaName, tableName));
	}

	/**
	 * The string fields of the table, an empty array when there is no such table.
	 */
	static JSONArray stringFields(String connectionName, String schemaName, String tableName) throws Exception {
		JSONArray ja = new JSONArray();
		BITable table = BIDataUtils.getDBTable(connectionName, schemaName, tableName);
		if (table == null) {
			// No such table gives an empty array, not an error.
			return ja;
		}
		BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, schemaName, tableName);
		for (int i = 0; i < table.getBIColumnLength(); i++) {
			BIColumn column = table.getBIColumn(i);
			// Only columns whose type checkColumnType maps to BIConstant.COLUMN.STRING are kept.
			// Other types are skipped, and the output follows the table's column order.
			if (BIDataUtils.checkColumnType(column.getType()) == BIConstant.COLUMN.STRING) {
				// field_name keeps the raw column name, and field_name_text is its translated
				// display name.
				ja.put(new JSONObject().put("field_name", column.getColumnName())
						.put("field_name_text", translater.translateFieldName(column.getColumnName())));
			}
		}
		return ja;
	}
}
