/*
 * Makes room for appended records column by column: template columns are inserted right of the
 * expanded area, and each copy of a cell keeps its row.
 */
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
		int[] columns = IntList.range(beforeCR.minColumn, beforeCR.maxColumn + 1);
		// With rowHeight 3 this loop inserts twice and the return line once more, all at the same
		// column; only the last insert's count is returned.
		for (int i = 1; i < rowHeight; i++) {
			host.getCellGrid().insertColumnIndexes(afterCR.maxColumn + 1, columns);
		}
		return host.getCellGrid().insertColumnIndexes(afterCR.maxColumn + 1, columns);
	}

	public ColumnRow[] locateCells(CellArea afterRect, CellArea beforeRect, CellArea afterCR, CellArea beforeCR) {
		ColumnRow[] cells = new ColumnRow[rowHeight];
		for (int i = 0; i < rowHeight; i++) {
			cells[i] = ColumnRow.valueOf(afterCR.maxColumn + 1 + i * (beforeCR.maxColumn + 1 - beforeCR.minColumn) + beforeRect.minColumn - beforeCR.minColumn, afterRect.minRow);
		}
		return cells;
	}
}
