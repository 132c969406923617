/*
 * Describes an editable cell area on top of CellElementCaseGetter: element and value lookup, row
 * and column insertion and removal, merging, and cache hooks. The backing CellCase store is
 * exposed and can be swapped through getCellCase and setCellCase.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;

import java.util.Iterator;

/**
 * 可以修改的单元格区域. 加入单元格由各自的子接口按单元格类型提供.
 */
public interface CellElementCase extends CellElementCaseGetter {

	public CellElement getCellElement(int column, int row);

	public Object getCellValue(int column, int row);

	/**
	 * 从该列开始的单元格
	 */
	public Iterator getColumn(int column);

	/**
	 * 与区域相交的单元格
	 */
	public Iterator intersect(int column, int row, int columnSpan, int rowSpan);

	public CellCase getCellCase();

	/**
	 * Replaces the backing store, so every later lookup and edit goes through the given case.
	 */
	public void setCellCase(CellCase cellCase);

	public void setCellValue(int column, int row, Object value);

	public CellElement removeCellElement(int column, int row);

	public void removeAllCellElements();

	public void insertColumn(int column);

	public void insertRow(int row);

	public void removeColumn(int column);

	public void removeRow(int row);

	/**
	 * 合并区域, 区域左上角的单元格占据整个区域, 其它单元格移除
	 */
	public void merge(int column, int row, int columnSpan, int rowSpan);

	/**
	 * 重新计算行列数
	 */
	public void recalculateCellCase();

	public void cacheCellElement(int rorc, int n, boolean containCellStyle);

	public void releaseCellElementCache();
}
