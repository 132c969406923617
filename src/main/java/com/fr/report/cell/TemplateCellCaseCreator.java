/*
 * Singleton factory whose every call builds a new DefaultTemplateCellElement at column 0, row 0, 1
 * by 1, with a null value.
 */
package com.fr.report.cell;

/**
 * 创建默认的模板单元格.
 */
public class TemplateCellCaseCreator implements CellElementCaseCreator {

	private static final TemplateCellCaseCreator INSTANCE = new TemplateCellCaseCreator();

	public static TemplateCellCaseCreator getInstance() {
		return INSTANCE;
	}

	private TemplateCellCaseCreator() {
	}

	public CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}
}
