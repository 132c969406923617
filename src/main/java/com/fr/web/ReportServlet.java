package com.fr.web;

/**
 * The servlet of the whole report server: it starts as BaseServlet does, with the module that
 * its subclass names.
 */
public abstract class ReportServlet extends BaseServlet {

	/**
	 * HttpServlet is Serializable; this class adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
