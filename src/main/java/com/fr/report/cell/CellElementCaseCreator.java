/*
 * Factory producing the default blank cell for a cell region.
 */
package com.fr.report.cell;

/**
 * 给单元格区域创建默认单元格.
 */
public interface CellElementCaseCreator {

	public CellElement createDefaultCellElementCase();
}
