/*
 * Singleton factory that makes a fresh DefaultPageCellElement on every call: column 0, row 0,
 * spans of 1 and a null value.
 */
package com.fr.report.cell;

/**
 * 创建默认的分页预览单元格.
 */
public class PageCellCaseCreator implements CellElementCaseCreator {

	private static final PageCellCaseCreator INSTANCE = new PageCellCaseCreator();

	public static PageCellCaseCreator getInstance() {
		return INSTANCE;
	}

	private PageCellCaseCreator() {
	}

	public CellElement createDefaultCellElementCase() {
		return new DefaultPageCellElement();
	}
}
