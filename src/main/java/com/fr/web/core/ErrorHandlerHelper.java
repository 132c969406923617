package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands the errors of the server to its error handler.
 */
public class ErrorHandlerHelper {

	private static ErrorHandlerHelper instance = new ErrorHandlerHelper();

	private final ErrorHandler errorHandler = new DefaultErrorHandler();

	private ErrorHandlerHelper() {
	}

	public static ErrorHandlerHelper getErrorHandler() {
		return instance;
	}

	public void error(HttpServletRequest req, HttpServletResponse res, Throwable th) {
		errorHandler.error(req, res, th);
	}

	public void error(HttpServletRequest req, HttpServletResponse res, String msg) {
		errorHandler.error(req, res, msg);
	}

	public void error(HttpServletRequest req, HttpServletResponse res, String msg, Throwable th) {
		errorHandler.error(req, res, msg, th);
	}
}
