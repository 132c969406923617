/*
 * Singleton factory returning a new DefaultFormCellElement on each call, starting at column 0, row
 * 0 with a null value and spans of 1.
 */
package com.fr.report.cell;

/**
 * 创建默认的表单单元格.
 */
public class FormCellCaseCreator implements CellElementCaseCreator {

	private static final FormCellCaseCreator INSTANCE = new FormCellCaseCreator();

	public static FormCellCaseCreator getInstance() {
		return INSTANCE;
	}

	private FormCellCaseCreator() {
	}

	public CellElement createDefaultCellElementCase() {
		return new DefaultFormCellElement();
	}
}
