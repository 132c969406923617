/*
 * Answers get_all_translated_tables_by_connection. It lists every table and view that the named
 * connection's JDBC metadata reports, across all catalogs and schemas, each with the display name
 * from the connection's table translater, and prints them as a JSON array.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The tables and views of the connection "connection_name" with their display names:
 * [{connection_name, schema_name, table_name, table_name_text}].
 */
public class BIGetAllTranslatedTablesByConnectionAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_all_translated_tables_by_connection";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		JSONArray ja = new JSONArray();
		// An unknown connection name still gets an answer: an empty array.
		com.fr.data.impl.Connection connection = DatasourceManager.getInstance().getConnection(connectionName);
		if (connection != null) {
			Connection conn = connection.createConnection();
			ResultSet rs = null;
			try {
				// Null catalog, schema and name patterns ask for everything; only the TABLE and
				// VIEW types are kept.
				rs = conn.getMetaData().getTables(null, null, null, new String[]{"TABLE", "VIEW"});
				while (rs.next()) {
					String schema = rs.getString("TABLE_SCHEM");
					String table = rs.getString("TABLE_NAME");
					// A translater is looked up for each row, keyed by connection, schema and
					// table.
					ja.put(new JSONObject().put("connection_name", connectionName).put("schema_name", schema).put("table_name", table)
							.put("table_name_text", BIConnectionManager.getInstance().getTableTranslater(connectionName, schema, table).translateTableName(schema, table)));
				}
			} finally {
				// The result set and the connection are both closed, even when reading or
				// translating throws.
				DBUtils.closeResultSet(rs);
				DBUtils.closeConnection(conn);
			}
		}
		WebUtils.printAsJSON(res, ja);
	}
}
