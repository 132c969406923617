/*
 * Describes a grid store of cells addressed by zero-based column and row, in which a merged cell
 * can be fetched from every position it covers. It offers adding and removing cells, inserting and
 * removing whole rows or columns, iteration over all cells or a region, size queries and cache
 * hooks.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.Cell;

import java.util.Iterator;

/**
 * 保存格子的行列区域. 列行都从0开始, 合并的格子在它占据的每个位置都能取到.
 */
public interface CellCase extends Cloneable, java.io.Serializable {

	/**
	 * 加入格子, overwrite为true时先移除它区域里原有的格子
	 */
	public void add(Cell cell, boolean overwrite);

	/**
	 * 该位置的格子, 没有返回null
	 */
	public Cell get(int column, int row);

	public Cell removeCell(int column, int row);

	/**
	 * DefaultCellCase returns the number of cells dropped because they lay only in the removed
	 * column.
	 */
	public int removeColumn(int column);

	public int removeRow(int row);

	public void insertColumn(int column);

	public void insertRow(int row);

	public void clear();

	/**
	 * 重新计算行列数
	 */
	public void recalculate();

	/**
	 * 按行依次遍历所有格子, 每个格子一次
	 */
	public Iterator cellIterator();

	/**
	 * 与区域相交的格子
	 */
	public Iterator intersect(int column, int row, int columnSpan, int rowSpan);

	/**
	 * 从该列开始的格子
	 */
	public Iterator getColumn(int column);

	/**
	 * 从该行开始的格子
	 */
	public Iterator getRow(int row);

	public int getColumnCount();

	public int getRowCount();

	/**
	 * DefaultCellCase keeps every cell in memory and implements both cache hooks as no-ops.
	 */
	public void toCache(int column, int row, boolean reserveValue);

	public void releaseCache();

	public Object clone() throws CloneNotSupportedException;
}
