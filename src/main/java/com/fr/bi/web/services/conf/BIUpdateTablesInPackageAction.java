package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the tables of the package "package_name" to those of "tables" ([{connection_name, tables:
 * [{table_name, schema_name}]}]), saves the packages and generates the cube; answers "ok".
 */
public class BIUpdateTablesInPackageAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "update_tables_in_package";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
		// Malformed "tables" text throws here, before the package is changed.
		JSONArray tables = new JSONArray(WebUtils.getHTTPRequestParameter(req, "tables"));
		BIBusiPackManager.getInstance().savePackInforByName(packageName, tables);
		// The packages are written before cube generation starts.
		FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
		BIBusiPackManager.getInstance().generateCubeAfterSavePackInfor();
		WebUtils.printAsString(res, "ok");
	}
}
