package com.fr.report.core.element;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * 纵向扩展的追加: 在扩展区域下面插入模板区域的行, 新单元格放在插入的行里, 列不变.
 */
public class CopyInsertPolicy implements SizeCalculator {

	/**
	 * Whether the cells related to the new ones are recalculated, and the number of copies the
	 * client asked for.
	 */
	protected boolean formulaAdjust;
	protected int rowHeight;
	protected ElementCaseHost host;

	public CopyInsertPolicy(boolean formulaAdjust, int rowHeight, ElementCaseHost host) {
		this.formulaAdjust = formulaAdjust;
		this.rowHeight = rowHeight;
		this.host = host;
	}

	public int countExpansions(CellArea afterCR, CellArea beforeCR) {
		// Inserts a copy of the template rows, minRow to maxRow, directly below the expanded area,
		// and passes the requested number of copies along.
		return host.getCellGrid().insertRowIndexes(afterCR.maxRow + 1, IntList.range(beforeCR.minRow, beforeCR.maxRow + 1), rowHeight);
	}

	public ColumnRow[] locateCells(CellArea afterRect, CellArea beforeRect, CellArea afterCR, CellArea beforeCR) {
		ColumnRow[] cells = new ColumnRow[rowHeight];
		for (int i = 0; i < rowHeight; i++) {
			// Example: template rows 2 to 4 (3 rows), expanded area ending at row 10, cell at
			// template row 3. The copies land at rows 12, 15 and 18, in the same column.
			cells[i] = ColumnRow.valueOf(afterRect.minColumn, afterCR.maxRow + 1 + i * (beforeCR.maxRow + 1 - beforeCR.minRow) + beforeRect.minRow - beforeCR.minRow);
		}
		return cells;
	}
}
