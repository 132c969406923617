package com.fr.json;

/**
 * Thrown when a JSON text cannot be parsed, a key or index is missing, or a value has the wrong
 * type for the getter that asked for it.
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}

	public JSONException(Throwable cause) {
		// The cause must not be null; its message becomes this one.
		super(cause.getMessage(), cause);
	}
}
