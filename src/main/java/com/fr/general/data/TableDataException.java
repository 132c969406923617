package com.fr.general.data;

/**
 * An error while reading the data of a table data.
 */
public class TableDataException extends Exception {

	public TableDataException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as the cause, so its stack trace shows with this one.
	 */
	public TableDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
