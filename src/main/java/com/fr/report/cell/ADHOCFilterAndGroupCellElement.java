/*
 * Carries the same data as ADHOCCellElement; its type marks a cell that groups on a column, as
 * CrossedADHOCReport uses for its row and column groups.
 */
package com.fr.report.cell;

/**
 * 即席报表中按一列过滤和分组的模板单元格.
 */
public class ADHOCFilterAndGroupCellElement extends ADHOCCellElement {

	private static final long serialVersionUID = 1L;

	public ADHOCFilterAndGroupCellElement() {
		super();
	}

	public ADHOCFilterAndGroupCellElement(int column, int row, Object value, String colName, String cellIndex) {
		super(column, row, value, colName, cellIndex);
	}
}
