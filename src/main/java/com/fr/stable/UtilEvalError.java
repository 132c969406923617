package com.fr.stable;

/**
 * An error met while a formula is evaluated.
 */
public class UtilEvalError extends Exception {

	public UtilEvalError() {
		super();
	}

	public UtilEvalError(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the failure underneath stays reachable.
	 */
	public UtilEvalError(String message, Throwable cause) {
		super(message, cause);
	}
}
