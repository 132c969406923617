/*
 * Holds the Excel export choices (whether hidden rows and columns are exported, the sheet
 * protection word and the file open password) and maps them to the attributes of one XML element.
 * readXML fills all four fields from the attributes and writeXML writes all four back, so both
 * must use the same attribute names.
 */
package com.fr.io.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Excel导出属性: 是否导出隐藏行列, 工作表保护密码与文件打开密码.
 */
public class ExcelExportAttr implements XMLable {

	/**
	 * ReportExportAttr compares a child node's tag with this name to choose this class as the
	 * reader, so renaming it stops saved settings from being read back.
	 */
	public static final String XML_TAG = "ExcelExportAttr";

	private boolean exportHidedRow = false;
	private boolean exportHidedColumn = false;
	private String protectedWord = null;
	private String password = null;

	public ExcelExportAttr() {
	}

	public boolean isExportHidedRow() {
		return exportHidedRow;
	}

	public void setExportHidedRow(boolean exportHidedRow) {
		this.exportHidedRow = exportHidedRow;
	}

	public boolean isExportHidedColumn() {
		return exportHidedColumn;
	}

	public void setExportHidedColumn(boolean exportHidedColumn) {
		this.exportHidedColumn = exportHidedColumn;
	}

	/**
	 * 工作表保护密码, 为空时不保护
	 */
	public String getProtectedWord() {
		return protectedWord;
	}

	public void setProtectedWord(String protectedWord) {
		this.protectedWord = protectedWord;
	}

	/**
	 * 文件打开密码, 为空时不加密
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only the attribute event is handled; an absent attribute falls back to false or null, the
	 * same values the fields start with, so a bare tag gives a default object.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.exportHidedRow = reader.getAttrAsBoolean("hidedRow", false);
			this.exportHidedColumn = reader.getAttrAsBoolean("hidedColumn", false);
			this.protectedWord = reader.getAttrAsString("protectedWord", null);
			this.password = reader.getAttrAsString("password", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
				.attr("hidedRow", exportHidedRow)
				.attr("hidedColumn", exportHidedColumn)
				.attr("protectedWord", protectedWord)
				.attr("password", password)
				.end();
	}

	/**
	 * A shallow copy is enough here because every field is a boolean or an immutable String.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
