/*
 * Besides result cell lookup, holds two int arrays relating result rows and columns to template
 * ones, each read and replaced whole.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * 计算结果的单元格区域, 记着结果行列对应模板的哪一行列.
 */
public interface ResultElementCase extends ElementCase {

	public ResultCellElement getResultCellElement(int column, int row);

	public int[] getRowMappingArray();

	public void setRowMappingArray(int[] rowMappingArray);

	public int[] getColumnMappingArray();

	public void setColumnMappingArray(int[] columnMappingArray);
}
