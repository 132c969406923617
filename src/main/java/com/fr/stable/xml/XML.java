package com.fr.stable.xml;

/**
 * Writes a value that writes itself: its writeXML fills the object element.
 */
public abstract class XML extends ObjectXMLWriter {

	protected XMLable xml;

	public void writeXML(XMLPrintWriter writer) {
		// With xml unset the object element stays empty.
		if (this.xml != null) {
			this.xml.writeXML(writer);
		}
	}
}
