package com.fr.report.core.element;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * 横向扩展的追加: 在扩展区域右边插入模板区域的列, 新单元格放在插入的列里, 行不变.
 */
public class DefaultInsertPolicy extends CopyInsertPolicy {

	public DefaultInsertPolicy(boolean formulaAdjust, int rowHeight, ElementCaseHost host) {
		super(formulaAdjust, rowHeight, host);
	}

	public int countExpansions(CellArea afterCR, CellArea beforeCR) {
		return host.getCellGrid().insertColumnIndexes(afterCR.maxColumn + 1, IntList.range(beforeCR.minColumn, beforeCR.maxColumn + 1));
	}

	public ColumnRow[] locateCells(CellArea afterRect, CellArea beforeRect, CellArea afterCR, CellArea beforeCR) {
		return new ColumnRow[]{ColumnRow.valueOf(afterCR.maxColumn + 1 + beforeRect.minColumn - beforeCR.minColumn, afterRect.minRow)};
	}
}
