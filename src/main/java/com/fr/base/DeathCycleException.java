package com.fr.base;

/**
 * Thrown when a calculation meets itself again (a cycle of dependencies).
 */
public class DeathCycleException extends RuntimeException {

	/**
	 * This is unchecked, so it can leave calculation code that declares no exceptions.
	 */
	public DeathCycleException() {
		super();
	}

	public DeathCycleException(String message) {
		super(message);
	}
}
