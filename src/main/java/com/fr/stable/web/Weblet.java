package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Something shown to the browser from a template: a report, a form or a chart.
 */
public interface Weblet {

	/**
	 * Makes the session for this weblet under sessionID, from the request and parameterMap.
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameterMap) throws Exception;

	public boolean isForm();

	public boolean isChart();

	public boolean isSessionOccupy();

	public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
