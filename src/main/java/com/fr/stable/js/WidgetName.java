/*
 * Holds a widget's name as a value, kept in XML as the name attribute of a WidgetName element and
 * compared by that name alone.
 */
package com.fr.stable.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The name of a widget, given as a value: where it is used, the widget's value is taken.
 */
public class WidgetName implements XMLable {

	private String name;

	public WidgetName() {
	}

	public String getName() {
		return name;
	}

	public void readXML(XMLableReader reader) {
		// An attribute pass without a name attribute keeps the held name; a WidgetName child node
		// sets it even to null.
		if (reader.isAttr()) {
			String text = reader.getAttrAsString("name", null);
			if (text != null) {
				this.name = text;
			}
		} else if (reader.isChildNode() && "WidgetName".equals(reader.getTagName())) {
			this.name = reader.getAttrAsString("name", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("WidgetName").attr("name", name).end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		return obj instanceof WidgetName
				&& (name == null ? ((WidgetName) obj).name == null : name.equals(((WidgetName) obj).name));
	}

	/**
	 * Null gives 0, agreeing with equals, where two null names are equal.
	 */
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return name;
	}
}
