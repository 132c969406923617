/*
 * Holds stock chart data as parallel arrays indexed by category: labels plus open, high, low,
 * close and volume values. Each getter converts the entry at an index through getObjectNumber, and
 * dealPresent can attach display labels for categories. The data has no series, so series
 * presentation, discarding and huge-data trimming do nothing.
 */
package com.fr.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

import javax.swing.table.AbstractTableModel;

/**
 * 股价图数据: 每个分类(日期)一组开盘, 最高, 最低, 收盘与成交量.
 */
public class StockChartData extends TopChartData {
	private static final long serialVersionUID = -8384420838520433929L;

	private Object[] categories;
	private Object[] opens;
	private Object[] highs;
	private Object[] lows;
	private Object[] closes;
	private Object[] volumes;

	public StockChartData(Object[] categories, Object[] opens, Object[] highs, Object[] lows, Object[] closes, Object[] volumes) {
		this.categories = categories == null ? new Object[0] : categories;
		// Only categories is replaced when null. The five value arrays are stored as given, null
		// included, and passed to getObjectNumber unchanged.
		this.opens = opens;
		this.highs = highs;
		this.lows = lows;
		this.closes = closes;
		this.volumes = volumes;
	}

	public int getCategoryLabelCount() {
		return categories.length;
	}

	public Object getCategoryOriginalLabel(int index) {
		return index >= 0 && index < categories.length ? categories[index] : "";
	}

	public Number getOpen(int index) {
		return getObjectNumber(index, opens);
	}

	public Number getHigh(int index) {
		return getObjectNumber(index, highs);
	}

	public Number getLow(int index) {
		return getObjectNumber(index, lows);
	}

	public Number getClose(int index) {
		return getObjectNumber(index, closes);
	}

	public Number getVolume(int index) {
		return getObjectNumber(index, volumes);
	}

	protected void dealDiscard(int index, int sort, boolean otherValue, boolean absolute, boolean clearNull, boolean putEnd) {
	}

	protected void dealPresent(Present catePresent, Present seriesPresent, Calculator c) {
		// Only category labels get display labels here; seriesPresent is ignored because the data
		// has no series.
		if (catePresent != null) {
			clearCate();
			for (int i = 0; i < getCategoryLabelCount(); i++) {
				addCategoryPresent(catePresent.present(getCategoryOriginalLabel(i), c));
			}
		}
	}

	protected void dealHugeData() {
	}

	public AbstractTableModel createTableModel4Demo() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = 2818683101931569183L;

			public int getRowCount() {
				return getCategoryLabelCount();
			}

			public int getColumnCount() {
				return 6;
			}

			public Object getValueAt(int row, int column) {
				// Columns run label, volume, open, high, low, close, and the default branch serves
				// column 5 and any index above it.
				switch (column) {
					case 0:
						return getCategoryOriginalLabel(row);
					case 1:
						return getVolume(row);
					case 2:
						return getOpen(row);
					case 3:
						return getHigh(row);
					case 4:
						return getLow(row);
					default:
						return getClose(row);
				}
			}
		};
	}
}
