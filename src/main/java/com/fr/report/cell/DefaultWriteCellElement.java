/*
 * Fill-in result cell that stores its position and spans in its own fields. The three-argument
 * constructor sets only position and value.
 */
package com.fr.report.cell;

/**
 * 填报结果单元格的默认实现, 自己保存位置与合并.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {

	private static final long serialVersionUID = 1L;

	private int column;
	private int row;
	/**
	 * Spans default to 1. No constructor takes them, so a merged write cell must be widened
	 * through the setters.
	 */
	private int columnSpan = 1;
	private int rowSpan = 1;

	public DefaultWriteCellElement() {
		this(0, 0);
	}

	public DefaultWriteCellElement(int column, int row) {
		this(column, row, null);
	}

	public DefaultWriteCellElement(int column, int row, Object value) {
		this.column = column;
		this.row = row;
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
}
