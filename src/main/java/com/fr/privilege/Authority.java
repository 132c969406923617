/*
 * Wraps one role name that round-trips through XML as the name attribute of an Authority tag.
 * Equality uses ComparatorUtils.equals on the names, and the hash is the name's hash, or 0 for
 * null.
 */
package com.fr.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 权限, 即一个角色名
 */
public class Authority implements XMLable, Serializable {
	public static final String XML_TAG = "Authority";

	private String name;

	public Authority() {
	}

	public Authority(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void readXML(XMLableReader reader) {
		// Only the attribute pass sets the name; a missing name attribute leaves it null.
		if (reader.isAttr()) {
			this.name = reader.getAttrAsString("name", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof Authority && ComparatorUtils.equals(((Authority) obj).name, name);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return name;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
