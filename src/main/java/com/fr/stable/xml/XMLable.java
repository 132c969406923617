package com.fr.stable.xml;

/**
 * An object that is read from and written to XML, and can be copied.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

	/**
	 * Made public here so callers can copy without reflection; Object.clone is protected.
	 */
	public Object clone() throws CloneNotSupportedException;
}
