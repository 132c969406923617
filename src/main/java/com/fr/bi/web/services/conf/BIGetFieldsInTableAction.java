package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All the fields of a table of a package, with their display names, types, relations and the
 * fields added to it; {} when the package has no such table.
 */
public class BIGetFieldsInTableAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_fields_in_table";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The page sends the text "null" for a table without a schema. It must become a real null,
		// or no stored table would match.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		// A missing package and a missing table both fall through to an empty object.
		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(packageName);
		BIBusiTable table = pack == null ? null : pack.getTableByConnectionNameAndTableName(connectionName, schemaName, tableName);
		// The package and connection names are passed on so the answer can describe the table in
		// that package.
		WebUtils.printAsJSON(res, table == null ? new JSONObject() : table.asJsonWithFieldDetailInfor4BIConfigure(packageName, connectionName));
	}
}
