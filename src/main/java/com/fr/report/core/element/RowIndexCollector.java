package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Picks the data rows that a data set function starts from. This default takes every row of the
 * model, in order; a collector that knows the current parent cell narrows them.
 */
class RowIndexCollector {

	public int[] getRowIndexes(DataModel dm) {
		int rowCount = 0;
		try {
			// If reading the count fails, the error is logged and no rows are returned instead of
			// throwing.
			rowCount = dm.getRowCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return IntList.range(rowCount);
	}
}
