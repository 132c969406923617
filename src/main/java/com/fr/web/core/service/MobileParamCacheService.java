/*
 * Stores report parameters sent by a mobile client in the HTTP session and answers with the plain
 * text ok.
 */
package com.fr.web.core.service;

import com.fr.general.GeneralUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileParamCacheService implements Service {

	private Map paramMap = null;

	public String actionOP() {
		return "mobile_paramcache";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionIDInfor) throws Exception {

		final String text = CodeUtils.decodeText(req.getParameter("__parameters__"));
		Map parameters = GeneralUtils.jsonString2Map(text);
		// An empty map skips the write, so a map cached earlier under __FR_MOBILE_PARAM_CACHE__
		// stays in the session; the reply is ok either way.
		if (parameters.size() > 0) {
			req.getSession(true).setAttribute(
					"__FR_MOBILE_PARAM_CACHE__",
					parameters);
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write("ok");
		writer.flush();
		writer.close();

	}
}
