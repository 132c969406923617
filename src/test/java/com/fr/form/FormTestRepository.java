package com.fr.form;

import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The page a widget is written for, without a request: objects are checked out to "url:NAME".
 */
class FormTestRepository implements Repository {

	public Browser getBrowser() {
		// No browser or request exists in these tests, so both give null.
		return null;
	}

	public int getResolution() {
		return 96;
	}

	public String getSessionID() {
		return "1";
	}

	public String getServletURL() {
		return "/ReportServer";
	}

	public HttpServletRequest getHttpServletReques() {
		return null;
	}

	public Map getReportParameterMap() {
		return new HashMap();
	}

	public Calculator getCalculator() {
		return Calculator.createCalculator();
	}

	/**
	 * A widget named city gets the widgetUrl "url:city".
	 */
	public String checkoutObject(Object object, String type) {
		return "url:" + object;
	}
}
