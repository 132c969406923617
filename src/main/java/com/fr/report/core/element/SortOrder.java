/*
 * Offers two placement strategies for CellBlocks, column-major and row-major. Each pairs a
 * comparator that sorts blocks by their end edge with accessors that read a block's start, span
 * and offset position along that axis. The two are mirror images: columnMajor works on rows and
 * keeps columns fixed, and rowMajor does the reverse.
 */
package com.fr.report.core.element;

import java.util.Comparator;

/**
 * 报表的排序抽象对象.
 */
public abstract class SortOrder {

	public abstract Comparator getComparator();

	public abstract int getStart(CellBlock rect);

	public abstract int getEnd(CellBlock rect);

	public abstract int getStartOffset(CellBlock rect, int start, int end);

	public abstract int getEndOffset(CellBlock rect, int start, int end);

	private static final Comparator columnComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Sorts blocks by ascending endRow; the result is the difference of the two values.
			return ((CellBlock) o1).endRow - ((CellBlock) o2).endRow;
		}
	};

	private static final Comparator rowComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Sorts blocks by ascending endColumn.
			return ((CellBlock) o1).endColumn - ((CellBlock) o2).endColumn;
		}
	};

	static final SortOrder columnMajor = new SortOrder() {

		public Comparator getComparator() {
			return columnComparator;
		}

		public int getStart(CellBlock rect) {
			return rect.endRow;
		}

		public int getEnd(CellBlock rect) {
			return rect.rowSpan;
		}

		// The column stays fixed while the row moves. For example, startRow 2, offset 3 and base
		// 10 give row 15.
		public int getStartOffset(CellBlock rect, int offset, int baseRowIndex) {
			return rect.startColumn;
		}

		public int getEndOffset(CellBlock rect, int offset, int baseRowIndex) {
			return rect.startRow + offset + baseRowIndex;
		}
	};

	static final SortOrder rowMajor = new SortOrder() {

		public int getStart(CellBlock rect) {
			return rect.endColumn;
		}

		public int getEnd(CellBlock rect) {
			return rect.columnSpan;
		}

		public Comparator getComparator() {
			return rowComparator;
		}

		// The column moves while the row stays fixed. For example, startColumn 1, offset 2 and
		// base 4 give column 7.
		public int getStartOffset(CellBlock rect, int offset, int baseColumnIndex) {
			return rect.startColumn + offset + baseColumnIndex;
		}

		public int getEndOffset(CellBlock rect, int offset, int baseColumnIndex) {
			return rect.startRow;
		}
	};
}
