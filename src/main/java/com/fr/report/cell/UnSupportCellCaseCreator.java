/*
 * Singleton factory that never creates a cell. Any region using it throws as soon as it asks for a
 * default cell.
 */
package com.fr.report.cell;

/**
 * 不能新建默认单元格的区域(填报展开后的报表)用的创建器: 调用时抛出UnsupportedOperationException.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

	private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

	public static UnSupportCellCaseCreator getInstance() {
		return INSTANCE;
	}

	private UnSupportCellCaseCreator() {
	}

	public CellElement createDefaultCellElementCase() {
		throw new UnsupportedOperationException();
	}
}
