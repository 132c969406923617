/*
 * Adds AnalyCellElement-typed overloads to the result cell area: lookup by position, add with or
 * without overwrite, and removal by cell or by position.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.AnalyCellElement;

/**
 * 数据分析结果的单元格区域.
 */
public interface AnalyElementCase extends ResultElementCase {

	public AnalyCellElement getAnalyCellElement(int column, int row);

	public void addCellElement(AnalyCellElement cellElement);

	public void addCellElement(AnalyCellElement cellElement, boolean overwrite);

	public boolean removeCellElement(AnalyCellElement cellElement);

	public AnalyCellElement removeAnalyCellElement(int column, int row);
}
