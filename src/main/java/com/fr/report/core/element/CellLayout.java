/*
 * Stores a cell's grid position, spans and result index, and forwards left and up parents, origin
 * and template value to the box that expanded the cell. The position starts at -1 and the spans at
 * 1 until they are set.
 */
package com.fr.report.core.element;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;

public class CellLayout implements FCloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/** CellELement的X位置 */
	protected int column = -1;

	/** CellELement的Y位置 */
	protected int row = -1;

	/** CellELement所占列数 */
	protected int columnSpan = 1;

	/** CellELement所占行数 */
	protected int rowSpan = 1;

	/**
	 * Transient, so it is not serialized and is null after deserialization; the forwarding getters
	 * below would then throw NullPointerException.
	 */
	transient ReportBox expandElement;	// 展开该单元格的扩展单元格.

	/**
	 * Set by ReportBox to the cell's 1-based position among its results.
	 */
	int resultIndex;

	CellLayout(ReportBox eb) {
		expandElement = eb;
	}

	public ReportBox getExpandElement() {
		return expandElement;
	}

	public void setExpandElement(ReportBox eb) {
		expandElement = eb;
	}

	public ParentElement getLeftPE() {
		return expandElement.getLeftPE();
	}

	public ParentElement getUpPE() {
		return expandElement.getUpPE();
	}

	public ColumnRow getColumnRowFrom() {
		return expandElement.getColumnRowFrom();
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int x) {
		column = x;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int span) {
		columnSpan = span;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int y) {
		row = y;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int span) {
		rowSpan = span;
	}

	public void setResultIndex(int index) {
		resultIndex = index;
	}

	public int getResultIndex() {
		return resultIndex;
	}

	/**
	 * Reads the expanding box's template cell value, which AbstractReportBox.getOwner returns.
	 */
	public Object getResultValue() {
		return expandElement.getTemplateCellElement().getValue();
	}

	/**
	 * Shallow copy: the position fields are copied and expandElement is shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
