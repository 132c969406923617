/*
 * ResultCellElement-typed add and remove overloads for the page preview area; lookup comes from
 * getResultCellElement in ResultElementCase.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * 分页预览结果的单元格区域.
 */
public interface PageElementCase extends ResultElementCase {

	public void addCellElement(ResultCellElement cellElement);

	public void addCellElement(ResultCellElement cellElement, boolean overwrite);

	public boolean removeCellElement(ResultCellElement cellElement);

	public ResultCellElement removeResultCellElement(int column, int row);
}
