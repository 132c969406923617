/*
 * Page-preview result cell that stores its position and spans in its own fields. Every constructor
 * funnels into the five-argument one. The three-argument form gives a 1 by 1 cell, and the
 * no-argument form gives column 0, row 0 with a null value.
 */
package com.fr.report.cell;

/**
 * 分页预览结果单元格的默认实现, 自己保存位置与合并.
 */
public class DefaultPageCellElement extends AbstractPageCellElement {

	private static final long serialVersionUID = 1L;

	private int column;
	private int row;
	private int columnSpan = 1;
	private int rowSpan = 1;

	public DefaultPageCellElement() {
		this(0, 0, null);
	}

	public DefaultPageCellElement(int column, int row, Object value) {
		this(column, row, 1, 1, value);
	}

	public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
		this.column = column;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.value = value;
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

	public String toString() {
		// Renders as PageCell[column,row,columnSpan,rowSpan]:value, e.g. PageCell[0,0,1,1]:null
		// for a default cell.
		return "PageCell[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]:" + value;
	}
}
