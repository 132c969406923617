/*
 * Groups a workbook's optional Excel and HTML export settings and stores each one as its own child
 * element. readXML is called once per child node and builds whichever part the tag names. writeXML
 * writes only the parts that are set, so a null part stays null after a write and read.
 */
package com.fr.io.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 工作簿的导出属性, 各种格式的属性为空时用导出器的默认做法.
 */
public class ReportExportAttr implements XMLable {

	private ExcelExportAttr excelExportAttr = null;
	private HTMLExportAttr htmlExportAttr = null;

	public ReportExportAttr() {
	}

	public ExcelExportAttr getExcelExportAttr() {
		return excelExportAttr;
	}

	public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
		this.excelExportAttr = excelExportAttr;
	}

	public HTMLExportAttr getHtmlExportAttr() {
		return htmlExportAttr;
	}

	public void setHtmlExportAttr(HTMLExportAttr htmlExportAttr) {
		this.htmlExportAttr = htmlExportAttr;
	}

	public void readXML(XMLableReader reader) {
		// Non-child events are ignored, and a child with an unknown tag is skipped, leaving both
		// fields unchanged.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if (ExcelExportAttr.XML_TAG.equals(tagName)) {
			excelExportAttr = new ExcelExportAttr();
			reader.readXMLObject(excelExportAttr);
		} else if (HTMLExportAttr.XML_TAG.equals(tagName)) {
			htmlExportAttr = new HTMLExportAttr();
			reader.readXMLObject(htmlExportAttr);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (excelExportAttr != null) {
			excelExportAttr.writeXML(writer);
		}
		if (htmlExportAttr != null) {
			htmlExportAttr.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// A deep copy: the parts are mutable, so each non-null part is cloned so that the copy's
		// parts can be changed without touching this object's.
		ReportExportAttr cloned = (ReportExportAttr) super.clone();
		if (excelExportAttr != null) {
			cloned.excelExportAttr = (ExcelExportAttr) excelExportAttr.clone();
		}
		if (htmlExportAttr != null) {
			cloned.htmlExportAttr = (HTMLExportAttr) htmlExportAttr.clone();
		}
		return cloned;
	}
}
