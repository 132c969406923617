/*
 * Answers "get_login_user_string_column" with the string fields of the table that login user info
 * is read from. It reuses BIGetTableStringFieldAction.stringFields with that table's connection
 * (getDbName), schema and table name.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The string fields of the table the login users are read from; an empty array when none is set.
 */
public class BIGetLoginUserStringColumnAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_login_user_string_column";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		BILoginUserInfo info = BIConnectionManager.getInstance().getLoginUserInfo();
		// Missing login user info and info without a table data source both end in the same empty
		// array, so the page always gets an array.
		BITableDataSource source = info == null ? null : info.getTableDataSource();
		if (source == null) {
			WebUtils.printAsJSON(res, new JSONArray());
			return;
		}
		WebUtils.printAsJSON(res, BIGetTableStringFieldAction.stringFields(source.getDbName(), source.getSchema(), source.getTableName()));
	}
}
