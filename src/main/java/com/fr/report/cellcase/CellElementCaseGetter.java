package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * 读取单元格区域: 单元格, 行列数与行高列宽.
 */
public interface CellElementCaseGetter {

	public CellElement getCellElement(int column, int row);

	public Object getCellValue(int column, int row);

	/**
	 * 按行遍历所有单元格
	 */
	public Iterator cellIterator();

	/**
	 * 从该列开始的单元格
	 */
	public Iterator getColumn(int column);

	/**
	 * 从该行开始的单元格
	 */
	public Iterator getRow(int row);

	/**
	 * 与区域相交的单元格
	 */
	public Iterator intersect(int column, int row, int columnSpan, int rowSpan);

	public int getColumnCount();

	public int getRowCount();

	public FU getColumnWidth(int column);

	public FU getRowHeight(int row);
}
