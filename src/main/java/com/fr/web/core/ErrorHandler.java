package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed with an error page.
 */
public interface ErrorHandler {

	public void error(HttpServletRequest req, HttpServletResponse res, Throwable th);

	public void error(HttpServletRequest req, HttpServletResponse res, String msg);

	public void error(HttpServletRequest req, HttpServletResponse res, String msg, Throwable th);
}
