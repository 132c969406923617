package com.fr.stable;

/**
 * A formula held as a value.
 */
public interface FormulaProvider {

	/**
	 * The formula's expression without its leading "=".
	 */
	public String getPureContent();
}
