/*
 * Adapts a TableDataSource to XMLable by forwarding readXML and writeXML to it; with a null source
 * both do nothing. clone replaces the copied reference with a clone of the source instead of
 * sharing it.
 */
package com.fr.data.impl;

import com.fr.data.TableDataSource;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 把一个TableDataSource按XML读写(TableDataMap标签).
 */
public class XMLOPTableDataSource implements XMLable {
	private TableDataSource source;

	public XMLOPTableDataSource(TableDataSource source) {
		this.source = source;
	}

	public TableDataSource getSource() {
		return source;
	}

	public void readXML(XMLableReader reader) {
		if (source != null) {
			source.readXML(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (source != null) {
			source.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		XMLOPTableDataSource cloned = (XMLOPTableDataSource) super.clone();
		if (source != null) {
			cloned.source = (TableDataSource) source.clone();
		}
		return cloned;
	}
}
