package com.fr.stable.xml;

/**
 * Writes one value inside an object element: type() is the element's "t" attribute (none for a
 * plain string), className() its "class" attribute, writeXML its content.
 */
public abstract class ObjectXMLWriter implements XMLWriter {

	public String type() {
		return null;
	}

	public String className() {
		return null;
	}

	/**
	 * Writes nothing by default, leaving the object element empty.
	 */
	public void writeXML(XMLPrintWriter writer) {
	}
}
