/*
 * Carries the same data as ADHOCCellElement; its type marks the summary cell that
 * CrossedADHOCReport places where the row and column groups meet.
 */
package com.fr.report.cell;

/**
 * 即席报表中分组后汇总结果的模板单元格.
 */
public class ADHOCFilterAndGroupResultCellElement extends ADHOCCellElement {

	private static final long serialVersionUID = 1L;

	public ADHOCFilterAndGroupResultCellElement() {
		super();
	}

	public ADHOCFilterAndGroupResultCellElement(int column, int row, Object value, String colName, String cellIndex) {
		super(column, row, value, colName, cellIndex);
	}
}
