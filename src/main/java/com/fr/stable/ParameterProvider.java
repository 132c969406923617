package com.fr.stable;

/**
 * A named parameter and its value.
 */
public interface ParameterProvider extends FCloneable {

	/**
	 * Parameters are FCloneable, so a copy's value can be set without changing the original.
	 */
	public String getName();

	public Object getValue();

	public void setValue(Object value);
}
