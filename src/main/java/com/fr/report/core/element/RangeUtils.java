package com.fr.report.core.element;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

public class RangeUtils {

	/**
	 * Returns {minColumn, minRow, width, height} for a range. For example, C5 to A2 (column 2 row
	 * 4, column 0 row 1) gives [0, 1, 3, 4]. A range with no usable start gives Integer.MAX_VALUE
	 * in slot 0 as a marker, with zeros elsewhere.
	 */
	public static int[] getBounds(ColumnRowRange nmcrr) {
		ColumnRowLiteral from = nmcrr.getFrom();
		ColumnRowLiteral to = nmcrr.getTo();
		ColumnRow fromCell = from == null ? null : from.getTargetColumnRow();
		ColumnRow toCell = to == null ? null : to.getTargetColumnRow();
		int[] ret = new int[4];
		if(fromCell == null) {
			ret[0] = Integer.MAX_VALUE;
			return ret;
		}
		// A one-cell range has no end, so it is measured against its own start and gets width and
		// height 1.
		if(toCell == null) {
			toCell = fromCell;
		}
		ret[0] = Math.min(fromCell.column, toCell.column);
		ret[1] = Math.min(fromCell.row, toCell.row);
		ret[2] = Math.max(fromCell.column, toCell.column) - ret[0] + 1;
		ret[3] = Math.max(fromCell.row, toCell.row) - ret[1] + 1;
		return ret;
	}
}
