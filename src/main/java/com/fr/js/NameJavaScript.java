/*
 * Pairs a display name with a script, and reads, writes, compares and clones the pair as one XML
 * element. readXML takes the name from the element's attributes and hands a child script element
 * to JavaScriptXMLUtils. writeXML writes both back in the same shape.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A hyperlink or script of a cell or chart, with the name it is shown under.
 */
public class NameJavaScript implements XMLable, Serializable {

	public static final String XML_TAG = "NameJavaScript";

	private String name;
	private JavaScript javaScript;

	public NameJavaScript() {
	}

	public NameJavaScript(String name, JavaScript javaScript) {
		this.name = name;
		this.javaScript = javaScript;
	}

	public String getName() {
		return name;
	}

	public JavaScript getJavaScript() {
		return javaScript;
	}

	public void readXML(XMLableReader reader) {
		// Called once for the attribute pass and once per child node; children with other tags are
		// ignored.
		if (reader.isAttr()) {
			this.name = reader.getAttrAsString("name", null);
		} else if (reader.isChildNode() && JavaScript.XML_TAG.equals(reader.getTagName())) {
			this.javaScript = JavaScriptXMLUtils.readJavaScript(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// A null name writes no attribute and so reads back as null.
		if (name != null) {
			writer.attr("name", name);
		}
		GeneralXMLTools.writeXMLable(writer, javaScript, JavaScript.XML_TAG);
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof NameJavaScript
				&& ComparatorUtils.equals(name, ((NameJavaScript) obj).name)
				&& ComparatorUtils.equals(javaScript, ((NameJavaScript) obj).javaScript);
	}

	public int hashCode() {
		// Hashing only the name is consistent with equals, since equal objects have equal names.
		return name == null ? 0 : name.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		NameJavaScript cloned = (NameJavaScript) super.clone();
		// The script is cloned too, so the copy can be edited without touching this pair's script.
		if (javaScript != null) {
			cloned.javaScript = (JavaScript) javaScript.clone();
		}
		return cloned;
	}
}
