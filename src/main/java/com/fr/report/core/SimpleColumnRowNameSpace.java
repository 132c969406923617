package com.fr.report.core;

import com.fr.general.FArray;
import com.fr.report.core.element.RangeUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.ColumnRowRange;

/**
 * 直接按单元格位置取一个报表块里的值.
 */
public class SimpleColumnRowNameSpace {

	private SimpleColumnRowNameSpace() {
	}

	/**
	 * The values of the cells of the range in the element case, row by row: the value itself for a
	 * one-cell range, an FArray otherwise; null when the range has no start.
	 */
	public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
		// The four bounds are column, row, column span and row span, in that order.
		int[] bounds = RangeUtils.getBounds(range);
		// Integer.MAX_VALUE in the first bound marks a range with no start.
		if (bounds[0] == Integer.MAX_VALUE) {
			return null;
		}
		if (bounds[2] == 1 && bounds[3] == 1) {
			return ec.getCellValue(bounds[0], bounds[1]);
		}
		FArray values = new FArray();
		// Row-major order: a 2-column, 3-row range gives 6 values, with both cells of the first
		// row first.
		for (int row = bounds[1]; row < bounds[1] + bounds[3]; row++) {
			for (int column = bounds[0]; column < bounds[0] + bounds[2]; column++) {
				values.add(ec.getCellValue(column, row));
			}
		}
		return values;
	}
}
