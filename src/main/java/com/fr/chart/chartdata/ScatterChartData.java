/*
 * Holds scatter data as one name per series with matching rows of x and y values,
 * xValues[series][point]. dealPresent can replace series labels with display labels, and
 * getPresentItem prefers those. Points have no category labels, the category count is the longest
 * x or y row, and no discard or huge-data trimming applies. The demo table model flattens all
 * series into rows of name, x and y.
 */
package com.fr.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 散点图数据: 每个系列(item)一组x值与y值, xValues[系列][点].
 */
public class ScatterChartData extends TopChartData {
	private static final long serialVersionUID = -7254385916326339651L;

	protected Object[] items;
	protected Object[][] xValues;
	protected Object[][] yValues;
	private List presentItems = new ArrayList();

	public ScatterChartData(Object[] items, Object[][] xValues, Object[][] yValues) {
		this.items = items == null ? new Object[0] : items;
		this.xValues = xValues == null ? new Object[0][] : xValues;
		this.yValues = yValues == null ? new Object[0][] : yValues;
	}

	/**
	 * 系列数
	 */
	public int getItemCount() {
		return items.length;
	}

	public Object getOriginalItem(int index) {
		return index >= 0 && index < items.length ? items[index] : "";
	}

	/**
	 * 系列名经过形态转换后的值; 没有转换时就是原始的系列名
	 */
	public Object getPresentItem(int index) {
		if (index >= 0 && index < presentItems.size()) {
			return presentItems.get(index);
		}
		return getOriginalItem(index);
	}

	public Number getX(int item, int index) {
		return getArrayNumber(item, index, xValues);
	}

	public Number getY(int item, int index) {
		return getArrayNumber(item, index, yValues);
	}

	/**
	 * 一个系列中点的最大个数
	 */
	public int getCategoryLabelCount() {
		// Takes the longest row across both arrays: x rows of length 3 and 5 with a y row of
		// length 4 give 5. Null rows count as 0.
		int count = 0;
		for (int i = 0; i < xValues.length; i++) {
			count = Math.max(count, xValues[i] == null ? 0 : xValues[i].length);
		}
		for (int i = 0; i < yValues.length; i++) {
			count = Math.max(count, yValues[i] == null ? 0 : yValues[i].length);
		}
		return count;
	}

	public Object getCategoryOriginalLabel(int index) {
		return "";
	}

	protected void dealDiscard(int index, int sort, boolean otherValue, boolean absolute, boolean clearNull, boolean putEnd) {
	}

	protected void dealPresent(Present catePresent, Present seriesPresent, Calculator c) {
		if (seriesPresent != null) {
			presentItems.clear();
			for (int i = 0; i < items.length; i++) {
				presentItems.add(seriesPresent.present(items[i], c));
			}
		}
	}

	protected void dealHugeData() {
	}

	public AbstractTableModel createTableModel4Demo() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = -4062553017383745826L;

			public int getRowCount() {
				return getItemCount() * getCategoryLabelCount();
			}

			public int getColumnCount() {
				return 3;
			}

			public Object getValueAt(int row, int column) {
				// Each series takes count rows, so with count 5, row 7 is series 1, point 2.
				// Math.max keeps the divisor at least 1 when no series has any points.
				int count = Math.max(1, getCategoryLabelCount());
				int item = row / count;
				int index = row % count;
				if (column == 0) {
					return getPresentItem(item);
				}
				return column == 1 ? getX(item, index) : getY(item, index);
			}
		};
	}
}
