package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the roles that may use the package "package_name" to "authority" and saves the packages;
 * answers "ok", or "fail" for an unknown package.
 */
public class BISavePackageAuthorityAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "save_package_authority";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		BIBusiPack pack = BIBusiPackManager.getInstance().getFinalVersionOfPackByName(WebUtils.getHTTPRequestParameter(req, "package_name"));
		// An unknown package answers "fail", and nothing is written.
		if (pack == null) {
			WebUtils.printAsString(res, "fail");
			return;
		}
		pack.saveAuthorityByJson(WebUtils.getHTTPRequestParameter(req, "authority"));
		// The authority was changed on the pack the manager holds, so writing the manager is what
		// keeps it.
		FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
		WebUtils.printAsString(res, "ok");
	}
}
