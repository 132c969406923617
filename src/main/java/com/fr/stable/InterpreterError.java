package com.fr.stable;

/**
 * A formula that can not be interpreted, such as a function name that is no name.
 */
public class InterpreterError extends RuntimeException {

	/**
	 * Unchecked, so it passes through evaluation code without being declared.
	 */
	public InterpreterError(String message) {
		super(message);
	}
}
