package com.fr.stable.xml;

/**
 * An object that writes itself through an XMLPrintWriter, in the form its readXML reads back.
 */
public interface XMLWriter {

	/**
	 * Every element started here must be ended here, since end() closes whichever element was
	 * started last.
	 */
	public void writeXML(XMLPrintWriter writer);
}
