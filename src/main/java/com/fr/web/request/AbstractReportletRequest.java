package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The report request of an HTTP request: its parameters as WebUtils reads them.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

	public static ReportletRequest getInstance(final HttpServletRequest req) {
		// Parameters are read from the HTTP request on each call, not copied when the request
		// object is made.
		return new AbstractReportletRequest() {
			public Object getParameter(String name) {
				return WebUtils.getHTTPRequestParameter(req, name);
			}
		};
	}
}
