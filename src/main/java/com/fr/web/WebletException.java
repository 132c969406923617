package com.fr.web;

/**
 * Thrown when a weblet cannot make what it shows: its template can't be read or calculated.
 */
public class WebletException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebletException() {
		super();
	}

	public WebletException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure of reading or calculating the template as the cause.
	 */
	public WebletException(Throwable cause) {
		super(cause);
	}

	public WebletException(String message, Throwable cause) {
		super(message, cause);
	}
}
