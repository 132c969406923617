package com.fr.base;

/**
 * Knows table data by their names.
 */
public interface TableDataNameObserver {

	/**
	 * @param name 名字
	 * @return 这个名字的表格数据, 没有时为null
	 */
	public TableData isEmptyTableData(String name);
}
