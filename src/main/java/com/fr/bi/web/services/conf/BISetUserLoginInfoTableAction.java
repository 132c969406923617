/*
 * Answers "set_user_login_info_table" by replacing the connection manager's login user info with
 * one built from the request's table and field. A blank table name clears it instead. The manager
 * is then written to the environment and "ok" is printed.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the table and the field the login users are read from ("connection_name", "schema_name",
 * "table_name", "field_name"); without a table name the setting is taken away. Answers "ok".
 */
public class BISetUserLoginInfoTableAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "set_user_login_info_table";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
		String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
		String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
		String fieldName = WebUtils.getHTTPRequestParameter(req, "field_name");
		// The text "null" from the page means no schema.
		if ("null".equals(schemaName)) {
			schemaName = null;
		}
		// A blank table name stores null, which BIGetLoginUserStringColumnAction then answers with
		// []. field_name is stored as given, even when it is blank.
		BIConnectionManager.getInstance().setLoginUserInfo(StringUtils.isBlank(tableName) ? null
				: new BILoginUserInfo(new BITableDataSource(connectionName, schemaName, tableName), fieldName));
		// The connection manager is written out so the new setting is saved along with it.
		FRContext.getCurrentEnv().writeResource(BIConnectionManager.getInstance());
		WebUtils.printAsString(res, "ok");
	}
}
