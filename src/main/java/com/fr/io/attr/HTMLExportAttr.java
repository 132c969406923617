/*
 * Holds one HTML export flag, tdHeavy, and maps it to the tdHeavy attribute of an XML_TAG element.
 */
package com.fr.io.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 网页输出属性: 是否用重型TD输出单元格(给需要的浏览器用).
 */
public class HTMLExportAttr implements XMLable {

	public static final String XML_TAG = "HTMLExportAttr";

	private boolean tdHeavy = false;

	public HTMLExportAttr() {
	}

	public boolean isTDHeavy() {
		return tdHeavy;
	}

	public void setTDHeavy(boolean tdHeavy) {
		this.tdHeavy = tdHeavy;
	}

	/**
	 * Only the attribute event is handled; a missing attribute reads as false, the field's
	 * starting value.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.tdHeavy = reader.getAttrAsBoolean("tdHeavy", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("tdHeavy", tdHeavy).end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
