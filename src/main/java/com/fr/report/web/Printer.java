/*
 * Holds a list of printer names and stores each one as a PrinterName child whose text is the name.
 * readXML clears the list on the attribute event and then appends one name for each PrinterName
 * child event, so each read starts from an empty list.
 */
package com.fr.report.web;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The printers of the server that reports may be printed on, by name; written as "PrinterName"
 * children.
 */
public class Printer implements XMLable {

	private String[] printers;

	public String[] getPrinters() {
		return printers;
	}

	public void setPrinters(String[] printers) {
		this.printers = printers;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			printers = null;
		} else if (reader.isChildNode() && "PrinterName".equals(reader.getTagName())) {
			String name = reader.getElementValue();
			if (name != null) {
				List list = new ArrayList();
				// The array grows by one per child: children A then B give [A] then [A, B], in
				// document order; a child with no text adds nothing.
				for (int i = 0; printers != null && i < printers.length; i++) {
					list.add(printers[i]);
				}
				list.add(name);
				printers = (String[]) list.toArray(new String[list.size()]);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (int i = 0; printers != null && i < printers.length; i++) {
			writer.startTAG("PrinterName").textNode(printers[i]).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof Printer && ComparatorUtils.equals(printers, ((Printer) obj).printers);
	}

	public Object clone() throws CloneNotSupportedException {
		Printer cloned = (Printer) super.clone();
		if (printers != null) {
			cloned.printers = printers.clone();
		}
		return cloned;
	}
}
