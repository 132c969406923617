/*
 * Gives data models a bounds check built on getRowCount and a release step that does nothing.
 */
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 数据集的基本实现: 按行数判断是否有某行.
 */
public abstract class AbstractDataModel implements DataModel {

	/**
	 * 是否有第rowIndex行(从0开始)
	 */
	public boolean hasRow(int rowIndex) throws TableDataException {
		// Negative indexes are rejected; with 3 rows only 0, 1 and 2 are present.
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	public void release() throws Exception {
	}
}
