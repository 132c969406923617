package com.fr.stable.core;

/**
 * Random unique ids, made by the JDK's java.util.UUID.
 */
public class UUID {

	private UUID() {
	}

	/**
	 * A new random (version 4) UUID; its toString is the usual 36 character form.
	 */
	public static java.util.UUID randomUUID() {
		return java.util.UUID.randomUUID();
	}
}
