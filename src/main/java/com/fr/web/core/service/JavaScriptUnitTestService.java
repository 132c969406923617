/*
 * Serves the JavaScript unit test page for the "unit" operation by writing the
 * JavaScriptUnitTest.html template with an empty variable map, without needing a session.
 */
package com.fr.web.core.service;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出 JavaScript 单元测试页面。
 * 
 */
public class JavaScriptUnitTestService extends NoSessionIDService {
	
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) 
    		throws Exception {
		
		WebUtils.writeOutTemplate(
				"/com/fr/web/core/js/test/core/JavaScriptUnitTest.html",
				res,
				new HashMap());
	}
	
	public String actionOP() {
		return "unit";
	}
}
