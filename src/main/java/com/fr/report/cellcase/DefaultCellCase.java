/*
 * Stores cells as a list of per-row arrays, with a merged cell placed in every slot it covers, so
 * get finds it from any covered position. RangeIterator scans rows left to right and yields each
 * cell once, at one chosen slot. Row and column edits first collect all cells, then adjust
 * CellElement positions and spans, and finally rebuild the arrays by re-adding every cell.
 * columnCount grows in add and shrinks only through recalculate, clear or a rebuild.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 按行保存格子的区域. 每行是一个数组, 合并的格子放在它占据的每个位置上,
 * 遍历时只在它左上角的位置返回一次.
 */
public class DefaultCellCase implements CellCase {

	private static final long serialVersionUID = 1L;

	/**
	 * 每一项是一行的Cell[], 没有格子的行为null
	 */
	private List rows = new ArrayList();
	/**
	 * Grows in add but is not lowered by removeCell; recalculate, clear and the rebuilds reset it.
	 */
	private int columnCount = 0;

	public DefaultCellCase() {
	}

	public void add(Cell cell, boolean overwrite) {
		if (cell == null) {
			return;
		}
		int column = cell.getColumn(), row = cell.getRow();
		int columnSpan = cell.getColumnSpan(), rowSpan = cell.getRowSpan();
		// Cells with a negative position or a non-positive span are silently ignored.
		if (column < 0 || row < 0 || columnSpan <= 0 || rowSpan <= 0) {
			return;
		}
		if (overwrite) {
			// Overwriting removes every cell touching any covered slot, including the parts of
			// those cells that lie outside the new area.
			for (int i = 0; i < rowSpan; i++) {
				for (int j = 0; j < columnSpan; j++) {
					removeCell(column + j, row + i);
				}
			}
		}
		for (int i = 0; i < rowSpan; i++) {
			// Each covered row is made long enough to hold column + columnSpan slots before the
			// cell is stored in them.
			Cell[] rowArray = ensureRow(row + i, column + columnSpan);
			for (int j = 0; j < columnSpan; j++) {
				rowArray[column + j] = cell;
			}
		}
		// A cell at column 3 with span 2 raises columnCount to at least 5.
		columnCount = Math.max(columnCount, column + columnSpan);
	}

	private Cell[] ensureRow(int row, int length) {
		// Missing rows up to the target are padded with null entries.
		while (rows.size() <= row) {
			rows.add(null);
		}
		Cell[] rowArray = (Cell[]) rows.get(row);
		if (rowArray == null) {
			// New rows get at least 8 slots, and growing doubles the length when that suffices; a
			// row of 8 needing 12 becomes 16.
			rowArray = new Cell[Math.max(length, 8)];
			rows.set(row, rowArray);
		} else if (rowArray.length < length) {
			Cell[] newArray = new Cell[Math.max(length, rowArray.length * 2)];
			System.arraycopy(rowArray, 0, newArray, 0, rowArray.length);
			rowArray = newArray;
			rows.set(row, rowArray);
		}
		return rowArray;
	}

	public Cell get(int column, int row) {
		// Positions outside the stored rows or row array return null rather than throwing.
		if (row < 0 || column < 0 || row >= rows.size()) {
			return null;
		}
		Cell[] rowArray = (Cell[]) rows.get(row);
		if (rowArray == null || column >= rowArray.length) {
			return null;
		}
		return rowArray[column];
	}

	public Cell removeCell(int column, int row) {
		Cell cell = get(column, row);
		if (cell == null) {
			return null;
		}
		// The whole span is cleared so the merged cell does not linger at its other positions.
		clearCell(cell);
		return cell;
	}

	private void clearCell(Cell cell) {
		int maxRow = cell.getRow() + cell.getRowSpan();
		int maxColumn = cell.getColumn() + cell.getColumnSpan();
		for (int r = cell.getRow(); r < maxRow && r < rows.size(); r++) {
			Cell[] rowArray = (Cell[]) rows.get(r);
			if (rowArray == null) {
				continue;
			}
			for (int c = cell.getColumn(); c < maxColumn && c < rowArray.length; c++) {
				// Slots are compared by identity, so only slots holding this exact cell object are
				// cleared.
				if (rowArray[c] == cell) {
					rowArray[c] = null;
				}
			}
		}
	}

	/**
	 * 所有格子, 每个一次, 按左上角的行列顺序
	 */
	private List allCells() {
		List list = new ArrayList();
		// The order follows cellIterator: by top-left row, then by column.
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			list.add(it.next());
		}
		return list;
	}

	private void rebuild(List cells) {
		// Drops all arrays and re-adds each cell at the position its getters report after the
		// edits.
		rows = new ArrayList();
		columnCount = 0;
		for (int i = 0; i < cells.size(); i++) {
			add((Cell) cells.get(i), false);
		}
	}

	/**
	 * 格子位置只能通过CellElement修改, 其它格子原样保留.
	 */
	public void insertColumn(int column) {
		List cells = allCells();
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			// Cells that are not CellElements keep their position and are re-added where they
			// were.
			if (!(cell instanceof CellElement)) {
				continue;
			}
			CellElement ce = (CellElement) cell;
			// Inserting at column 2 moves a cell at column 2 to column 3. A cell at column 1 with
			// span 2 grows to span 3, and a cell at column 0 with span 1 is unchanged.
			if (ce.getColumn() >= column) {
				ce.setColumn(ce.getColumn() + 1);
			} else if (ce.getColumn() + ce.getColumnSpan() > column) {
				ce.setColumnSpan(ce.getColumnSpan() + 1);
			}
		}
		rebuild(cells);
	}

	public void insertRow(int row) {
		List cells = allCells();
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			if (!(cell instanceof CellElement)) {
				continue;
			}
			CellElement ce = (CellElement) cell;
			if (ce.getRow() >= row) {
				ce.setRow(ce.getRow() + 1);
			} else if (ce.getRow() + ce.getRowSpan() > row) {
				ce.setRowSpan(ce.getRowSpan() + 1);
			}
		}
		rebuild(cells);
	}

	/**
	 * @return 被删除的格子个数
	 */
	public int removeColumn(int column) {
		List cells = allCells();
		List left = new ArrayList();
		int removed = 0;
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell instanceof CellElement) {
				CellElement ce = (CellElement) cell;
				// Cells right of the removed column shift left, so removing column 2 moves a cell
				// at column 4 to column 3.
				if (ce.getColumn() > column) {
					ce.setColumn(ce.getColumn() - 1);
				} else if (ce.getColumn() + ce.getColumnSpan() > column) {
					// 在被删除的列上
					if (ce.getColumnSpan() == 1) {
						// A single-column cell on the removed column is dropped and counted; a
						// wider cell covering it loses one from its span, so column 1 with span 3
						// becomes span 2.
						removed++;
						continue;
					}
					ce.setColumnSpan(ce.getColumnSpan() - 1);
				}
			}
			left.add(cell);
		}
		rebuild(left);
		return removed;
	}

	/**
	 * @return 被删除的格子个数
	 */
	public int removeRow(int row) {
		List cells = allCells();
		List left = new ArrayList();
		int removed = 0;
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell instanceof CellElement) {
				CellElement ce = (CellElement) cell;
				if (ce.getRow() > row) {
					ce.setRow(ce.getRow() - 1);
				} else if (ce.getRow() + ce.getRowSpan() > row) {
					// The same rule as removeColumn: single-row cells on the removed row are
					// dropped and counted, taller ones shrink by one.
					if (ce.getRowSpan() == 1) {
						removed++;
						continue;
					}
					ce.setRowSpan(ce.getRowSpan() - 1);
				}
			}
			left.add(cell);
		}
		rebuild(left);
		return removed;
	}

	public void clear() {
		rows = new ArrayList();
		columnCount = 0;
	}

	/**
	 * 去掉尾部的空行, 重算列数
	 */
	public void recalculate() {
		int maxColumn = 0;
		// Starts at -1 so that, when no cell remains, every row is removed below.
		int lastRow = -1;
		for (int r = 0; r < rows.size(); r++) {
			Cell[] rowArray = (Cell[]) rows.get(r);
			if (rowArray == null) {
				continue;
			}
			// Scanning from the right, the first non-null slot gives the row's used width.
			for (int c = rowArray.length - 1; c >= 0; c--) {
				if (rowArray[c] != null) {
					maxColumn = Math.max(maxColumn, c + 1);
					lastRow = r;
					break;
				}
			}
		}
		// Only trailing rows without cells are removed; empty rows between used ones stay, keeping
		// row indexes stable.
		while (rows.size() > lastRow + 1) {
			rows.remove(rows.size() - 1);
		}
		columnCount = maxColumn;
	}

	public Iterator cellIterator() {
		// Half of Integer.MAX_VALUE is used as the span so that column + span - 1 in RangeIterator
		// cannot overflow.
		return intersect(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
	}

	public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
		// A cell only partly inside the region is yielded once, at the top-left of its overlap
		// with the region.
		return new RangeIterator(column, row, columnSpan, rowSpan, false);
	}

	public Iterator getColumn(int column) {
		// With startOnly, only cells whose own top-left lies in this column are returned; a merged
		// cell starting in an earlier column is skipped.
		return new RangeIterator(column, 0, 1, Integer.MAX_VALUE / 2, true);
	}

	public Iterator getRow(int row) {
		return new RangeIterator(0, row, Integer.MAX_VALUE / 2, 1, true);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * 所有格子都留在内存里, 不需要另外缓存.
	 */
	public void toCache(int column, int row, boolean reserveValue) {
	}

	public void releaseCache() {
	}

	/**
	 * 单元格也一起克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		DefaultCellCase cloned = (DefaultCellCase) super.clone();
		// Cells are read from this case and re-added to fresh rows in the clone. CellElements are
		// cloned, while other Cell kinds are shared.
		List cells = allCells();
		cloned.rows = new ArrayList();
		// super.clone shares the rows list, so the clone gets its own list before cells are added.
		cloned.columnCount = 0;
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell instanceof CellElement) {
				cell = (Cell) ((CellElement) cell).clone();
			}
			cloned.add(cell, false);
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DefaultCellCase)) {
			return false;
		}
		List a = allCells();
		List b = ((DefaultCellCase) obj).allCells();
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			Cell ca = (Cell) a.get(i);
			Cell cb = (Cell) b.get(i);
			// Cells are compared pairwise in iteration order, by position, spans and equals.
			if (ca.getColumn() != cb.getColumn() || ca.getRow() != cb.getRow()
					|| ca.getColumnSpan() != cb.getColumnSpan() || ca.getRowSpan() != cb.getRowSpan()
					|| !ca.equals(cb)) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return rows.size() * 31 + columnCount;
	}

	/**
	 * 与区域相交的格子, 在它与区域重叠部分的左上角返回一次.
	 * startOnly为true时只返回左上角落在区域里的格子.
	 */
	private class RangeIterator implements Iterator {
		private int startColumn, endColumn, startRow, endRow;
		private boolean startOnly;
		/**
		 * Position of the last returned cell; the scan resumes just after it.
		 */
		private int scanRow, scanColumn;
		private Cell next;

		RangeIterator(int column, int row, int columnSpan, int rowSpan, boolean startOnly) {
			this.startColumn = Math.max(column, 0);
			// endColumn and endRow are inclusive bounds.
			this.endColumn = column + columnSpan - 1;
			this.startRow = Math.max(row, 0);
			this.endRow = row + rowSpan - 1;
			this.startOnly = startOnly;
			this.scanRow = startRow;
			// One left of the start so the first advance begins examining at startColumn.
			this.scanColumn = startColumn - 1;
			advance();
		}

		private void advance() {
			// Resumes one column past the last hit in the current row; later rows restart at
			// startColumn.
			int k = scanColumn + 1;
			for (int i = scanRow; i <= endRow && i < rows.size(); i++) {
				Cell[] rowArray = (Cell[]) rows.get(i);
				if (rowArray != null) {
					for (; k <= endColumn && k < rowArray.length; k++) {
						Cell cell = rowArray[k];
						if (cell == null) {
							continue;
						}
						int s, t;
						if (startOnly) {
							s = cell.getColumn();
							t = cell.getRow();
						} else {
							// The cell is reported at the top-left of its overlap with the range:
							// for a range starting at column 2 and a cell at column 0, row 0 with
							// span 4, this gives s = 2, t = 0, so it is yielded only at slot (2,
							// 0).
							s = Math.max(cell.getColumn(), startColumn);
							t = Math.max(cell.getRow(), startRow);
						}
						// Every other slot of a merged cell fails this test, which makes each cell
						// appear once.
						if (s == k && t == i) {
							scanRow = i;
							scanColumn = k;
							next = cell;
							return;
						}
					}
				}
				k = startColumn;
			}
			next = null;
			// Once exhausted, next is null and scanRow is pushed past every row, so later advances
			// find nothing.
			scanRow = Integer.MAX_VALUE;
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (next == null) {
				throw new NoSuchElementException("At last element");
			}
			Cell cell = next;
			// The following cell is fetched before returning, so hasNext only needs to test next.
			advance();
			return cell;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
