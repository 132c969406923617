package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The tables of the package "package_name" (its latest version) with their field counts; an
 * unknown package gives {}.
 */
public class BIGetBriefTablesOfOnePackageAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_brief_tables_of_one_package";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Only the latest version of the named package is looked at.
		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(WebUtils.getHTTPRequestParameter(req, "package_name"));
		// An unknown or missing package name answers an empty object, not an error.
		WebUtils.printAsJSON(res, pack == null ? new JSONObject() : pack.asJsonWithTableNames(false));
	}
}
