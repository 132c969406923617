/*
 * Lets column-splitting code handle rows and columns through one API. Each singleton maps the main
 * and opposite directions onto a cell's row or column, its span and its derive call. Callers
 * always pass coordinates as (opposite, main), and each helper reorders them into the
 * column-then-row order that deriveCellElement expects.
 */
package com.fr.report.cell;

/**
 * 分栏时按一个方向看单元格: 沿着分栏的方向(主方向)和另一个方向的位置与合并数,
 * 以及在新位置上派生单元格.
 * ROW_LEAD_Helper的主方向是行, COL_LEAD_HELPER的主方向是列.
 */
public abstract class CellHelper {

	public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
		public int getIndex(CellElement ce) {
			return ce.getRow();
		}

		public int getOppositeIndex(CellElement ce) {
			return ce.getColumn();
		}

		public int getSpan(CellElement ce) {
			return ce.getRowSpan();
		}

		public int getOppositeSpan(CellElement ce) {
			return ce.getColumnSpan();
		}

		// Here the main direction is rows, so oppositeIndex is the column and goes first:
		// derive(ce, 3, 7) asks for column 3, row 7.
		public CellElement derive(CellElement ce, int oppositeIndex, int index) {
			return ce.deriveCellElement(oppositeIndex, index);
		}

		public CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
			return ce.deriveCellElement(oppositeIndex, index, oppositeSpan, span);
		}
	};

	public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
		public int getIndex(CellElement ce) {
			return ce.getColumn();
		}

		public int getOppositeIndex(CellElement ce) {
			return ce.getRow();
		}

		public int getSpan(CellElement ce) {
			return ce.getColumnSpan();
		}

		public int getOppositeSpan(CellElement ce) {
			return ce.getRowSpan();
		}

		// Here the main direction is columns, so the arguments are swapped: derive(ce, 3, 7) asks
		// for column 7, row 3. The spans are swapped the same way.
		public CellElement derive(CellElement ce, int oppositeIndex, int index) {
			return ce.deriveCellElement(index, oppositeIndex);
		}

		public CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
			return ce.deriveCellElement(index, oppositeIndex, span, oppositeSpan);
		}
	};

	public abstract int getIndex(CellElement ce);

	public abstract int getOppositeIndex(CellElement ce);

	public abstract int getSpan(CellElement ce);

	public abstract int getOppositeSpan(CellElement ce);

	/**
	 * 派生到主方向index, 另一方向oppositeIndex的单元格
	 */
	public abstract CellElement derive(CellElement ce, int oppositeIndex, int index);

	public abstract CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span);
}
