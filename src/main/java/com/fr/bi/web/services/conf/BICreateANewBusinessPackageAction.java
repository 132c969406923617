package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds an empty business package with a name no other package has, saves the packages and answers
 * with {"package_name": name}.
 */
public class BICreateANewBusinessPackageAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "create_a_new_business_package";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The manager picks the name, which no other package has.
		String name = BIBusiPackManager.getInstance().addAnEmptyPack();
		// The packages are saved before the name is returned, so the new package is already stored
		// when the client sees it.
		FRContext.getCurrentEnv().writeResource(BIBusiPackManager.getInstance());
		WebUtils.printAsJSON(res, new JSONObject().put("package_name", name));
	}
}
