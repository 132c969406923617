package com.fr.stable;

/**
 * Shared values of the engine.
 */
public interface Constants {

	/**
	 * The original value of a written cell before it is first recorded: a plain Object, so it
	 * is told from every real value, null included.
	 */
	public static final Object INIT_NULL = new Object();
}
