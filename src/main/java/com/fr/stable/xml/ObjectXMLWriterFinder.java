package com.fr.stable.xml;

/**
 * Finds how a value is written inside an object element.
 */
public interface ObjectXMLWriterFinder {

	public ObjectXMLWriter as(Object ob);
}
