package com.fr.stable.web;

import com.fr.script.Calculator;
import com.fr.web.Browser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the writers of a page need of the request they answer: the browser, the resolution,
 * the session, the parameters of the report and its calculator.
 */
public interface Repository {

	public Browser getBrowser();

	/**
	 * Dots per inch, the resolution the UNIT pixel conversions take.
	 */
	public int getResolution();

	public String getSessionID();

	public String getServletURL();

	public HttpServletRequest getHttpServletReques();

	public Map getReportParameterMap();

	public Calculator getCalculator();

	/**
	 * Keeps the object in the session and returns the URL by which the browser gets it; type says
	 * what it is ("image", "widget").
	 */
	public String checkoutObject(Object object, String type);
}
