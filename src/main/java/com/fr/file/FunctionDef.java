package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula function that a user added: the name formulas call it by, and the class that
 * computes it.
 */
public class FunctionDef implements XMLable {

	private String name;
	private String className;

	public FunctionDef() {
	}

	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.className;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing attribute leaves its field null.
			this.name = reader.getAttrAsString("name", null);
			this.className = reader.getAttrAsString("class", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes only attributes, so the caller opens and closes the element.
		writer.attr("name", this.name).attr("class", this.className);
	}

	public Object clone() throws CloneNotSupportedException {
		// Both fields are strings, so the shallow copy is a full one.
		return super.clone();
	}
}
