/*
 * Adds no state or behaviour to ADHOCCellElement; its type alone marks the cell's role, and both
 * constructors pass straight through.
 */
package com.fr.report.cell;

/**
 * 即席报表中计算(汇总)一列的模板单元格.
 */
public class ADHOCCalCellElement extends ADHOCCellElement {

	private static final long serialVersionUID = 1L;

	public ADHOCCalCellElement() {
		super();
	}

	public ADHOCCalCellElement(int column, int row, Object value, String colName, String cellIndex) {
		super(column, row, value, colName, cellIndex);
	}
}
