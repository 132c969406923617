package com.fr.stable.core;

/**
 * Turns a page into another form (painting, HTML).
 */
public interface Converter {

	/**
	 * Nothing is returned; the implementation keeps or writes its result.
	 */
	public void convert();
}
