/*
 * Views an ElementCase along one lead direction when laying out columns or rows of a report.
 * getUnitSize counts units along the lead direction, getOppoUnitSize counts them across it, and
 * getSizeList returns the sizes across it. Two shared stateless instances cover both directions.
 */
package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.elementcase.ElementCase;

/**
 * 分栏时按一个方向看单元格区域: 主方向的格数, 另一方向的格数, 另一方向的行高(列宽)列表.
 * ROW_LEAD_HELPER的主方向是行, COL_LEAD_HELPER的主方向是列.
 */
public abstract class CellElementCaseHelper {

	/**
	 * Row-led: counts rows, and its size list is the column widths.
	 */
	public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper() {
		public int getUnitSize(ElementCase ec) {
			return ec.getRowCount();
		}

		public int getOppoUnitSize(ElementCase ec) {
			return ec.getColumnCount();
		}

		public DynamicUnitList getSizeList(ElementCase ec) {
			return ec.getColumnWidthList_DEC();
		}
	};

	/**
	 * Column-led: counts columns, and its size list is the row heights.
	 */
	public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper() {
		public int getUnitSize(ElementCase ec) {
			return ec.getColumnCount();
		}

		public int getOppoUnitSize(ElementCase ec) {
			return ec.getRowCount();
		}

		public DynamicUnitList getSizeList(ElementCase ec) {
			return ec.getRowHeightList_DEC();
		}
	};

	public abstract int getUnitSize(ElementCase ec);

	public abstract int getOppoUnitSize(ElementCase ec);

	/**
	 * 各栏沿另一方向排开, 这个方向的尺寸列表
	 */
	public abstract DynamicUnitList getSizeList(ElementCase ec);
}
