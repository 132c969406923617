/*
 * Wraps a cell for placement on one printed page. Row, column, spans and broken-cell info belong
 * to the wrapper, while value, style, hyperlinks, GUI and page attributes and XML all go to the
 * wrapped source cell. The setters delegate as well, so they change the source, and every wrapper
 * sharing it sees the change. Derived cells share the source and the broken-cell info, while clone
 * copies the source.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 画到一页纸上的单元格: 内容和属性取原来的单元格, 位置和合并数是它在这页纸上的.
 * 被分页截断时带着截断信息.
 */
public class PageExportCellElement implements ResultCellElement {

	private CellElement source;
	private int column;
	private int row;
	private int columnSpan;
	private int rowSpan;
	/**
	 * Stays null unless it is set, or copied from a wrapped wrapper or from the cell a copy is
	 * derived from.
	 */
	private BrokenCellInfo brokenCellInfo;

	/**
	 * 位置与原来的单元格相同; 包装的已经是纸上的单元格时沿用它的位置和截断信息
	 */
	public PageExportCellElement(CellElement ce) {
		// this() first takes the position and spans from ce. If ce is itself a wrapper, its source
		// and broken info are taken over, so wrappers never nest. For example, wrapping a wrapper
		// placed at row 5 gives a new wrapper at row 5 that points at the same original cell.
		this(ce, ce.getRow(), ce.getColumn(), ce.getRowSpan(), ce.getColumnSpan());
		if (ce instanceof PageExportCellElement) {
			this.source = ((PageExportCellElement) ce).source;
			this.brokenCellInfo = ((PageExportCellElement) ce).brokenCellInfo;
		}
	}

	/**
	 * The order here is row before column, which is the opposite of the order used by
	 * deriveCellElement and clone.
	 */
	public PageExportCellElement(CellElement ce, int paperRow, int paperColumn, int rowSpan, int columnSpan) {
		this.source = ce;
		this.row = paperRow;
		this.column = paperColumn;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}

	/**
	 * 原来的单元格
	 */
	protected CellElement getSource() {
		return source;
	}

	public BrokenCellInfo getBrokenCellInfo() {
		return brokenCellInfo;
	}

	public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
		this.brokenCellInfo = brokenCellInfo;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public Object getValue() {
		return source.getValue();
	}

	public void setValue(Object value) {
		source.setValue(value);
	}

	public Object getShowValue() {
		return source.getShowValue();
	}

	public boolean isExist() {
		return source.isExist();
	}

	public Style getStyle() {
		return source.getStyle();
	}

	public void setStyle(Style style) {
		source.setStyle(style);
	}

	public NameJavaScriptGroup getNameHyperlinkGroup() {
		return source.getNameHyperlinkGroup();
	}

	public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
		source.setNameHyperlinkGroup(group);
	}

	public CellGUIAttr getCellGUIAttr() {
		return source.getCellGUIAttr();
	}

	public void setCellGUIAttr(CellGUIAttr guiAttr) {
		source.setCellGUIAttr(guiAttr);
	}

	public CellPageAttr getCellPageAttr() {
		return source.getCellPageAttr();
	}

	public void setCellPageAttr(CellPageAttr pageAttr) {
		source.setCellPageAttr(pageAttr);
	}

	public CellElement deriveCellElement(int col, int row) {
		// Keeps this wrapper's current spans and moves only the position.
		return deriveCellElement(col, row, columnSpan, rowSpan);
	}

	public CellElement deriveCellElement(int col, int row, int colSpan, int rowSpan) {
		// The arguments are reordered to fit the constructor's row, column, row-span, column-span
		// order.
		PageExportCellElement ce = new PageExportCellElement(source, row, col, rowSpan, colSpan);
		// The same BrokenCellInfo object is shared with the derived cell, not copied.
		ce.brokenCellInfo = this.brokenCellInfo;
		return ce;
	}

	public CellElement clone(int col, int row, int colSpan, int rowSpan) throws CloneNotSupportedException {
		// Unlike deriveCellElement, this goes through clone(), so the new wrapper gets its own
		// copy of the source.
		PageExportCellElement ce = (PageExportCellElement) this.clone();
		ce.column = col;
		ce.row = row;
		ce.columnSpan = colSpan;
		ce.rowSpan = rowSpan;
		return ce;
	}

	public void writeCommonResultAttrXML(XMLPrintWriter writer) {
		source.writeCommonResultAttrXML(writer);
	}

	public void writeXML(XMLPrintWriter writer) {
		// Only the source cell is serialized. The paper position, spans and broken-cell info are
		// not written, so they are lost on a read-back.
		source.writeXML(writer);
	}

	public void readXML(XMLableReader reader) {
		source.readXML(reader);
	}

	public Object clone() throws CloneNotSupportedException {
		PageExportCellElement cloned = (PageExportCellElement) super.clone();
		// Cloning the source means that setValue or setStyle on the clone does not reach the
		// original cell.
		cloned.source = (CellElement) source.clone();
		return cloned;
	}
}
