/*
 * Holds a category-by-series grid of chart values, values[series][category], with matching label
 * arrays for categories and series. Constructors replace null arrays with empty ones, so every
 * accessor can check bounds by length and answer "" or null instead of throwing. The protected
 * deal methods reshape the shared arrays in place. dealDiscard trims categories and each value
 * row, and dealSeriesDiscard trims series and can fold the dropped rows into one summed row.
 * dealPresent fills display labels, which getSeriesPresentLabel prefers over the originals.
 * createTableModel4Demo and clone read the same three arrays, so any reshaping shows up in both.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 普通图表数据: values[系列][分类].
 */
public class NormalChartData extends TopChartData implements NormalData {
	private static final long serialVersionUID = 6019567286357441522L;

	private Object[] categories;
	private Object[] series;
	private Object[][] values;
	/**
	 * Display labels for series, filled by dealPresent; when it is shorter than series,
	 * getSeriesPresentLabel falls back to the original label.
	 */
	private List seriesPresentList = new ArrayList();

	public NormalChartData() {
		this(new Object[0], new Object[0], new Object[0][]);
	}

	public NormalChartData(Object[] categories, Object[] series, Object[][] values) {
		this.categories = categories == null ? new Object[0] : categories;
		this.series = series == null ? new Object[0] : series;
		this.values = values == null ? new Object[0][] : values;
	}

	public int getCategoryLabelCount() {
		return categories.length;
	}

	public Object getCategoryOriginalLabel(int index) {
		// An out-of-range index yields "" rather than null, so label consumers get an object for
		// any index.
		return index >= 0 && index < categories.length ? categories[index] : "";
	}

	public int getSeriesCount() {
		return series.length;
	}

	public Object getSeriesOriginalLabel(int index) {
		return index >= 0 && index < series.length ? series[index] : "";
	}

	public Object getSeriesPresentLabel(int index) {
		if (index >= 0 && index < seriesPresentList.size()) {
			return seriesPresentList.get(index);
		}
		return getSeriesOriginalLabel(index);
	}

	public Number getValueAt(int seriesIndex, int categoryIndex) {
		return getArrayNumber(seriesIndex, categoryIndex, values);
	}

	public Object getValueObjectAt(int seriesIndex, int categoryIndex) {
		// Unlike getValueAt, this returns the raw cell with no number conversion. It returns null
		// for a missing row, a null row, or an index past that row's own length, since rows may
		// differ in length.
		if (seriesIndex < 0 || seriesIndex >= values.length || values[seriesIndex] == null
				|| categoryIndex < 0 || categoryIndex >= values[seriesIndex].length) {
			return null;
		}
		return values[seriesIndex][categoryIndex];
	}

	/**
	 * 只保留前index个分类, otherValue时其余分类合成"其他".
	 */
	protected void dealDiscard(int index, int sort, boolean otherValue, boolean absolute, boolean clearNull, boolean putEnd) {
		// An index outside 0..length-1 leaves the data untouched; for example, an index equal to
		// the category count means there is nothing to drop.
		if (index < 0 || index >= categories.length) {
			return;
		}
		List cateList = new ArrayList(Arrays.asList(categories));
		dealDiscardOtherList(index, otherValue, cateList, true);
		categories = cateList.toArray();
		// Each value row is trimmed the same way as the labels, with false instead of true as the
		// last argument, so cell positions stay aligned with categories; null rows stay null.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				continue;
			}
			List valueList = new ArrayList(Arrays.asList(values[i]));
			dealDiscardOtherList(index, otherValue, valueList, false);
			values[i] = valueList.toArray();
		}
	}

	/**
	 * 只保留前index个系列, otherValue时其余系列按分类加成一个"其他"系列.
	 */
	protected void dealSeriesDiscard(int index, boolean otherValue) {
		if (index < 0 || index >= series.length) {
			return;
		}
		List seriesList = new ArrayList(Arrays.asList(series));
		dealDiscardOtherList(index, otherValue, seriesList, true);
		Object[][] newValues = new Object[seriesList.size()][];
		// Rows before index are kept by reference; the rest of newValues stays null unless the
		// other row is filled below.
		for (int i = 0; i < index && i < values.length; i++) {
			newValues[i] = values[i];
		}
		if (otherValue) {
			Object[] other = new Object[categories.length];
			// Sums are taken while this.values still holds the old rows, because values is
			// replaced only at the end. With index 2 and series 2, 3 and 4 holding 1, 2 and 3 in a
			// category, the new row 2 holds 6.0 there; null numbers add nothing.
			for (int j = 0; j < categories.length; j++) {
				double sum = 0;
				for (int i = index; i < values.length; i++) {
					Number n = getValueAt(i, j);
					if (n != null) {
						sum += n.doubleValue();
					}
				}
				other[j] = new Double(sum);
			}
			newValues[index] = other;
		}
		series = seriesList.toArray();
		values = newValues;
	}

	protected void dealPresent(Present catePresent, Present seriesPresent, Calculator c) {
		if (catePresent != null) {
			clearCate();
			for (int i = 0; i < getCategoryLabelCount(); i++) {
				addCategoryPresent(catePresent.present(getCategoryOriginalLabel(i), c));
			}
		}
		if (seriesPresent != null) {
			seriesPresentList.clear();
			for (int i = 0; i < getSeriesCount(); i++) {
				seriesPresentList.add(seriesPresent.present(getSeriesOriginalLabel(i), c));
			}
		}
	}

	/**
	 * 分类超过HUGE_DATA_COUNT时只保留前面的分类.
	 */
	protected void dealHugeData() {
		// Keeps the first HUGE_DATA_COUNT categories and merges nothing into an other category.
		if (categories.length > HUGE_DATA_COUNT) {
			dealDiscard(HUGE_DATA_COUNT, 0, false, false, false, false);
		}
	}

	public AbstractTableModel createTableModel4Demo() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = 4108383512806432046L;

			public int getRowCount() {
				return getSeriesCount();
			}

			public int getColumnCount() {
				return getCategoryLabelCount() + 1;
			}

			public String getColumnName(int column) {
				// Column 0 is the series-name column, so 3 categories give 4 columns and column 2
				// shows category 1.
				return column == 0 ? "" : Utils.objectToString(getCategoryOriginalLabel(column - 1));
			}

			public Object getValueAt(int row, int column) {
				return column == 0 ? getSeriesOriginalLabel(row) : getValueObjectAt(row, column - 1);
			}
		};
	}

	public Object clone() throws CloneNotSupportedException {
		NormalChartData cloned = (NormalChartData) super.clone();
		cloned.seriesPresentList = new ArrayList(seriesPresentList);
		cloned.categories = categories.clone();
		cloned.series = series.clone();
		// A fresh outer array is needed because dealDiscard writes trimmed rows back into
		// values[i], and a shared array would change the original too. Row arrays are copied as
		// well, but the cell objects are shared.
		cloned.values = new Object[values.length][];
		for (int i = 0; i < values.length; i++) {
			cloned.values[i] = values[i] == null ? null : values[i].clone();
		}
		return cloned;
	}
}
