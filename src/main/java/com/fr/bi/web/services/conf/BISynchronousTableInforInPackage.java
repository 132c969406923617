/*
 * Answers "synchronous_table_infor_in_package" by locating a table inside the final version of a
 * package and applying the page's relation data and field usability to it. It then writes both the
 * connection manager and the package manager and prints "ok". A missing package or table prints
 * "fail" and changes nothing. Two helpers parse optional JSON parameters.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves what the page changed in a table of a package: which fields take part in the analysis
 * ("fields"), its group and formula fields ("group_relation", "formula_relation") and its union
 * ("union_relation"); answers "ok", or "fail" when the package has no such table.
 */
public class BISynchronousTableInforInPackage extends AbstractBIConfigureAction {

	public String getCMD() {
		return "synchronous_table_infor_in_package";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		// The text "null" from the page means no schema.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(packageName);
		BIBusiTable table = pack == null ? null : pack.getTableByConnectionNameAndTableName(connectionName, schemaName, tableName);
		if (table == null) {
			WebUtils.printAsString(res, "fail");
			return;
		}
		// Group and formula relations and the union come from the request. An absent parameter
		// becomes an empty array or object, never null. Relations are applied before field
		// usability.
		table.synchronousFieldRelation(connectionName, jsonArray(req, "group_relation"), jsonArray(req, "formula_relation"), jsonObject(req, "union_relation"));
		table.synchronousFieldsUsability(jsonArray(req, "fields"), connectionName);
		FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
		WebUtils.printAsString(res, "ok");
	}

	/**
	 * A missing parameter gives an empty array. Text that is not a JSON array makes the
	 * constructor throw, which ends the action before either manager is written.
	 */
	private static JSONArray jsonArray(HttpServletRequest req, String name) throws Exception {
		String text = WebUtils.getHTTPRequestParameter(req, name);
		return text == null ? new JSONArray() : new JSONArray(text);
	}

	/**
	 * Same rule for an object: absent means {}, and malformed text throws.
	 */
	private static JSONObject jsonObject(HttpServletRequest req, String name) throws Exception {
		String text = WebUtils.getHTTPRequestParameter(req, name);
		return text == null ? new JSONObject() : new JSONObject(text);
	}
}
