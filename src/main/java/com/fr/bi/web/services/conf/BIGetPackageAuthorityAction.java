/*
 * Answers "get_package_authority" by finding the final version of the package named by
 * "package_name" and printing its authority JSON; an unknown package prints {} instead of failing.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The roles that may use the package "package_name" and their filters.
 */
public class BIGetPackageAuthorityAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_package_authority";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// This is the same lookup that the save command uses, so reading and saving authority
		// touch the same package version.
		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(WebUtils.getHTTPRequestParameter(req, "package_name"));
		WebUtils.printAsJSON(res, pack == null ? new JSONObject() : pack.asJsonWithAuthority());
	}
}
