/*
 * Describes read access to a cell area: row-ordered iteration, row and column counts, and each
 * column width and row height as FU values.
 */
package com.fr.report.cellcase;

import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * 按行读单元格区域: 单元格, 行列数与行高列宽.
 */
public interface CellElementCaseGetter {

	/**
	 * 按行遍历所有单元格
	 */
	public Iterator cellIterator();

	/**
	 * 从该行开始的单元格
	 */
	public Iterator getRow(int row);

	public int getColumnCount();

	public int getRowCount();

	public FU getColumnWidth(int column);

	public FU getRowHeight(int row);
}
