package com.fr.cache.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a data model kept column by column: addValueAt(column, value) appends the value to
 * that column, so row r of a column is the r-th value added to it.
 */
public class MappedByteBufferTable {
	private List[] columns;

	public MappedByteBufferTable(int columnCount) {
		// A negative column count gives an empty table instead of throwing.
		columns = new List[Math.max(0, columnCount)];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ArrayList();
		}
	}

	public int columnCount() {
		return columns.length;
	}

	/**
	 * @return 完整的行数, 即最短的列的长度
	 */
	public synchronized int rowCount() {
		// With no columns the loop below would leave Integer.MAX_VALUE, so zero rows is returned
		// here.
		if (columns.length == 0) {
			return 0;
		}
		// Columns can differ in length while values are still being appended. A row counts as
		// complete only once every column has reached it.
		int count = Integer.MAX_VALUE;
		for (int i = 0; i < columns.length; i++) {
			count = Math.min(count, columns[i].size());
		}
		return count;
	}

	/**
	 * 把值加到这一列的末尾
	 */
	public synchronized void addValueAt(int columnIndex, Object value) {
		// An out-of-range columnIndex throws here, while getValueAt returns null for it.
		columns[columnIndex].add(value);
	}

	/**
	 * @return 这一列第rowIndex个值; 没有时为null
	 */
	public synchronized Object getValueAt(int columnIndex, int rowIndex) {
		if (columnIndex < 0 || columnIndex >= columns.length) {
			return null;
		}
		List column = columns[columnIndex];
		return rowIndex >= 0 && rowIndex < column.size() ? column.get(rowIndex) : null;
	}

	public synchronized void clear() {
		for (int i = 0; i < columns.length; i++) {
			columns[i].clear();
		}
	}
}
