package com.fr.web.core.service;

/**
 * An error of a request of the remote designer; its message goes back to the designer.
 */
public class RemoteDesignException extends Exception {

	/**
	 * Fixed so that serialized forms stay readable as the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public RemoteDesignException(String message) {
		super(message);
	}

	public RemoteDesignException(String message, Throwable cause) {
		super(message, cause);
	}
}
