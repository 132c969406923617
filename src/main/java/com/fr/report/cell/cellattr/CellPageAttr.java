/*
 * Holds a cell's page-break settings: breaks before or after its row or column, and whether
 * pagination may split the cell. readXML takes all five from attributes with their defaults, and
 * writeXML emits only the values that differ from those defaults. equals compares all five. clone
 * is shallow, which is enough because every field is a boolean.
 */
package com.fr.report.cell.cellattr;

import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格的分页属性: 行/列前后分页, 分页时能否断开.
 */
public class CellPageAttr implements XMLable, FCloneable {

	public static final String XML_TAG = "CellPageAttr";

	/**
	 * An instance with every break off and splitting allowed.
	 */
	public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

	private boolean pageBeforeRow = false;
	private boolean pageAfterRow = false;
	private boolean pageBeforeColumn = false;
	private boolean pageAfterColumn = false;
	/**
	 * This is the only flag that defaults to true, so it is written only when false and read as
	 * true when absent.
	 */
	private boolean canBreakOnPaginate = true;

	public CellPageAttr() {
	}

	public boolean isPageBeforeRow() {
		return pageBeforeRow;
	}

	public void setPageBeforeRow(boolean pageBeforeRow) {
		this.pageBeforeRow = pageBeforeRow;
	}

	public boolean isPageAfterRow() {
		return pageAfterRow;
	}

	public void setPageAfterRow(boolean pageAfterRow) {
		this.pageAfterRow = pageAfterRow;
	}

	public boolean isPageBeforeColumn() {
		return pageBeforeColumn;
	}

	public void setPageBeforeColumn(boolean pageBeforeColumn) {
		this.pageBeforeColumn = pageBeforeColumn;
	}

	public boolean isPageAfterColumn() {
		return pageAfterColumn;
	}

	public void setPageAfterColumn(boolean pageAfterColumn) {
		this.pageAfterColumn = pageAfterColumn;
	}

	public boolean isCanBreakOnPaginate() {
		return canBreakOnPaginate;
	}

	public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
		this.canBreakOnPaginate = canBreakOnPaginate;
	}

	public void readXML(XMLableReader reader) {
		// Child nodes are ignored. Every setting lives in the tag's attributes, and a missing one
		// resets to its default.
		if (reader.isAttr()) {
			this.pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
			this.pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
			this.pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
			this.pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
			this.canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (pageBeforeRow) {
			writer.attr("pageBeforeRow", true);
		}
		if (pageAfterRow) {
			writer.attr("pageAfterRow", true);
		}
		if (pageBeforeColumn) {
			writer.attr("pageBeforeColumn", true);
		}
		if (pageAfterColumn) {
			writer.attr("pageAfterColumn", true);
		}
		if (!canBreakOnPaginate) {
			writer.attr("canBreakOnPaginate", false);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CellPageAttr)) {
			return false;
		}
		CellPageAttr o = (CellPageAttr) obj;
		return pageBeforeRow == o.pageBeforeRow && pageAfterRow == o.pageAfterRow
				&& pageBeforeColumn == o.pageBeforeColumn && pageAfterColumn == o.pageAfterColumn
				&& canBreakOnPaginate == o.canBreakOnPaginate;
	}

	public int hashCode() {
		// The four break flags are encoded as bits 1, 2, 4 and 8. For example, a break before the
		// row plus one after the column gives 1+8=9. canBreakOnPaginate is left out, which still
		// keeps equal objects at equal hashes.
		return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (pageBeforeColumn ? 4 : 0) + (pageAfterColumn ? 8 : 0);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
