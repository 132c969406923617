/*
 * A key and value pair that writes itself as a KV tag, with a key attribute and the value as an
 * object child. It reads either that whole tag or a bare O object element.
 */
package com.fr.base.core;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A key and its value, written as a KV tag with the key as attribute and the value as an object.
 */
public class KV implements XMLable {
	public static final String XML_TAG = "KV";

	private String key;
	private Object value;

	public KV() {
	}

	public KV(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (XML_TAG.equals(tagName)) {
				// A missing key attribute gives a null key.
				this.key = reader.getAttrAsString("key", null);
				// Walks the children of the KV tag; only an O child sets the value, so a KV with
				// no O child keeps the value it had.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							value = BaseXMLUtils.readObject(reader);
						}
					}
				});
			} else if ("O".equals(tagName)) {
				this.value = BaseXMLUtils.readObject(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("key", key);
		BaseXMLUtils.writeObject(writer, value);
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares the same value object.
		return super.clone();
	}
}
