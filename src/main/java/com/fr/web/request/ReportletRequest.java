package com.fr.web.request;

/**
 * The parameters of a request for a report.
 */
public interface ReportletRequest {

	/**
	 * The value of the named parameter. Over HTTP, this is what WebUtils reads from the request.
	 */
	public Object getParameter(String name);
}
