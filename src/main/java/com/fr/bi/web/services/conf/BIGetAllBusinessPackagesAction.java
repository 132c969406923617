/*
 * Replies with the JSON that BIBusiPackManager's singleton builds from asJsonWithPackageCount; the
 * request itself is not read.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取几所有的Business Package, 做成JSONArray
 * 给页面
 */
public class BIGetAllBusinessPackagesAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_all_business_packages";
	}
	
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
	    WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().asJsonWithPackageCount());
	}

}
