package com.fr.report.core.element;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * Places cells for a row-wise expansion: it derives target columns from the surrounding areas and
 * inserts new column indexes into the shared cell grid.
 */
public class RowRangeResolver extends AbstractAxisSetting {
	private ReportElementContext resolver;

	public RowRangeResolver(boolean ascending, int depth, ReportElementContext resolver) {
		super(ascending, depth);
		this.resolver = resolver;
	}

	public ColumnRow[] resolveRows(CellArea currentRow, CellArea prevRow, CellArea rect1, CellArea rect2) {
		ColumnRow[] rows = new ColumnRow[axisIndex];
		for(int d = 0; d < axisIndex; d++) {
			// Descending placement starts one column further right. For example, ascending with
			// axisIndex 2, rect1.maxColumn 5, prevRow.minColumn 3 and rect2.minColumn 1 gives
			// columns 7 and 8 on currentRow.minRow.
			int x = ascending ? d : d + 1;
			rows[d] = ColumnRow.valueOf(rect1.maxColumn + x
					+ prevRow.minColumn - rect2.minColumn, currentRow.minRow);
		}
		return rows;
	}

	public int resolveSpan(CellArea prevRow, CellArea ce) {
		int[] intArray = IntList.range(ce.minColumn, ce.maxColumn + axisIndex);
		// Inserts after prevRow.maxColumn, or one column later when descending, and returns the
		// grid's result.
		return resolver.getCellGrid().insertColumnIndexes(prevRow.maxColumn + (ascending ? 0 : 1), intArray);
	}

}
