package com.fr.stable.xml;

/**
 * Turns the element the reader stands on into a value, by its type name (the "t" attribute of
 * an object element written by BaseXMLUtils.writeObject, or a tag name).
 */
public interface ObjectTokenizer {

	/**
	 * @param reader  the reader, on the element that holds the value
	 * @param formula whether a text beginning with "=" is a formula
	 * @param tagName the type name
	 * @param holder  what the caller hands on to the value's reader
	 * @return the value, or null for a type this tokenizer does not know
	 */
	public Object tokenizerObject(XMLableReader reader, boolean formula, String tagName, ThreadLocal holder);
}
