/*
 * Analysis result cell for places outside any expansion region. Position and spans live in its own
 * fields. The box and both neighbour lookups always return null, so callers see a cell with no
 * region and no left or up parent.
 */
package com.fr.report.cell;

import com.fr.report.core.element.BoxElement;
import com.fr.report.core.element.NeighbourElement;

/**
 * 数据分析结果中不属于扩展区域的单元格, 自己保存位置与合并, 没有父格.
 */
public class DefaultViewCellElement extends AbstractAnalyCellElement {

	private static final long serialVersionUID = 1L;

	private int column;
	private int row;
	private int columnSpan = 1;
	private int rowSpan = 1;

	public DefaultViewCellElement() {
		this(0, 0);
	}

	public DefaultViewCellElement(int column, int row) {
		this(column, row, null);
	}

	public DefaultViewCellElement(int column, int row, Object value) {
		// The shorter constructors all reach the five-argument one, giving a 1 by 1 cell; the
		// no-argument form sits at column 0, row 0 with a null value.
		this(column, row, 1, 1, value);
	}

	public DefaultViewCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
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

	public BoxElement getBoxElement() {
		return null;
	}

	public NeighbourElement getLeftNE() {
		return null;
	}

	public NeighbourElement getUpNE() {
		return null;
	}
}
