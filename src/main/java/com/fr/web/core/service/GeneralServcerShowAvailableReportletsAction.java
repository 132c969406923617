/*
 * Answers "gs_show_reportlets" with the JSON that GeneralService builds for the "reportlets"
 * folder of the current environment.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the tree of the templates under the reportlets folder.
 */
public class GeneralServcerShowAvailableReportletsAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A new IdGenerator is made for each request and handed to the tree builder.
		WebUtils.printAsJSON(res, GeneralService.getReportletsOfCurrentEnv("reportlets", new IdGenerator()));
	}

	public String getCMD() {
		return "gs_show_reportlets";
	}
}
