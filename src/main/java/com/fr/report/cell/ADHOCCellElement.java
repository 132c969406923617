/*
 * Adds a column name and an index string to a template cell and keeps them through XML, in an
 * ADHOC child tag, and through equals.
 */
package com.fr.report.cell;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即席报表中取数据集一列的模板单元格, 记着这一列的名字和序号.
 */
public class ADHOCCellElement extends DefaultTemplateCellElement {

	private static final long serialVersionUID = 1L;

	private String colName;
	private String cellIndex;

	public ADHOCCellElement() {
		super();
	}

	public ADHOCCellElement(int column, int row, Object value, String colName, String cellIndex) {
		super(column, row, value);
		this.colName = colName;
		this.cellIndex = cellIndex;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getCellIndex() {
		return cellIndex;
	}

	public void setCellIndex(String cellIndex) {
		this.cellIndex = cellIndex;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Both attributes are read only when the reader is on an ADHOC child, and a missing
		// attribute gives null.
		if (reader.isChildNode() && "ADHOC".equals(reader.getTagName())) {
			this.colName = reader.getAttrAsString("colName", null);
			this.cellIndex = reader.getAttrAsString("cellIndex", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The ADHOC tag is written even when both values are null, so reading it back sets both to
		// null.
		writer.startTAG("ADHOC");
		if (colName != null) {
			writer.attr("colName", colName);
		}
		if (cellIndex != null) {
			writer.attr("cellIndex", cellIndex);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		// Equal only to another ADHOCCellElement that the superclass also finds equal and whose
		// colName and cellIndex match by ComparatorUtils.equals.
		return obj instanceof ADHOCCellElement && super.equals(obj)
				&& ComparatorUtils.equals(colName, ((ADHOCCellElement) obj).colName)
				&& ComparatorUtils.equals(cellIndex, ((ADHOCCellElement) obj).cellIndex);
	}
}
