/*
 * Pairs one Authority with the Allocation of templates given to it and stores both as child
 * elements of an AuthorityAllocation tag. readXML runs once per child element and fills whichever
 * field the tag names, a later tag of the same kind replacing an earlier one; writeXML leaves out
 * a null field.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一个权限(角色)与分配给它的模板
 */
public class AuthorityAllocation implements XMLable {
	public static final String XML_TAG = "AuthorityAllocation";

	private Authority authority;
	private Allocation allocation;

	public Authority getAuthority() {
		return authority;
	}

	public void setAuthority(Authority authority) {
		this.authority = authority;
	}

	public Allocation getAllocation() {
		return allocation;
	}

	public void setAllocation(Allocation allocation) {
		this.allocation = allocation;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (Authority.XML_TAG.equals(tag)) {
				Authority read = new Authority();
				reader.readXMLObject(read);
				this.authority = read;
			} else if (Allocation.XML_TAG.equals(tag)) {
				Allocation read = new Allocation();
				reader.readXMLObject(read);
				this.allocation = read;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (authority != null) {
			authority.writeXML(writer);
		}
		if (allocation != null) {
			allocation.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so the copy gets its own Allocation but shares the same
		// Authority object with the original.
		AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
		if (allocation != null) {
			cloned.allocation = (Allocation) allocation.clone();
		}
		return cloned;
	}
}
