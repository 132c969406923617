/*
 * Base for computed chart data that a TopDefinition post-processes in place. dealWithDefinition
 * first trims categories, and series where a subclass supports it, to the configured top N. It
 * then applies the category and series presentations, and finally lets the subclass reduce very
 * large data. Subclasses supply those three steps; this class adds a shared list-trimming helper
 * and a cell reader that turns numbers, numeric text and dates into numbers.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.util.Date;
import java.util.List;

/**
 * 可以按定义做前N个舍弃, 形态转换与超大数据处理的图表数据.
 */
public abstract class TopChartData extends ChartData {
	private static final long serialVersionUID = 2139425367209487126L;

	/**
	 * 超大数据时保留的分类数
	 */
	public static final int HUGE_DATA_COUNT = 3000;

	/**
	 * 适应舍弃: 只保留前index项.
	 */
	protected abstract void dealDiscard(int index, int sort, boolean otherValue, boolean absolute, boolean clearNull, boolean putEnd);

	/**
	 * 分类与系列的显示形态.
	 */
	protected abstract void dealPresent(Present catePresent, Present seriesPresent, Calculator c);

	protected abstract void dealHugeData();

	/**
	 * 舍弃系列, 只有分类系列数据需要.
	 */
	protected void dealSeriesDiscard(int index, boolean otherValue) {
	}

	/**
	 * 保留list的前index项, 其余的去掉; otherValue时其余的合成一项放在最后:
	 * 分类时为"其他", 值时为其余数字的和.
	 */
	protected void dealDiscardOtherList(int index, boolean otherValue, List list, boolean isCate) {
		// A negative index, or one at or past the list size, leaves the list untouched, so no
		// "other" entry is added either; index 0 empties the list.
		if (index < 0 || index >= list.size()) {
			return;
		}
		double sum = 0;
		boolean hasNumber = false;
		// Removes items from the end, summing numeric values for value lists. Example: values [4,
		// 7, 3, 2] with index 2 drop 2 and 3, and with otherValue the list becomes [4, 7, 5.0].
		while (list.size() > index) {
			Object removed = list.remove(list.size() - 1);
			if (!isCate) {
				Number n = Utils.objectToNumber(removed, true);
				if (n != null) {
					sum += n.doubleValue();
					hasNumber = true;
				}
			}
		}
		if (otherValue) {
			if (isCate) {
				list.add(Inter.getLocText("Other"));
			} else {
				// The merged entry is null rather than 0 when none of the dropped values were
				// numeric.
				list.add(hasNumber ? new Double(sum) : null);
			}
		}
	}

	/**
	 * 二维数组中第datasetID行第categoryIndex列的值: 数字原样, 日期(或日期文字)为1970-01-01起的秒数.
	 */
	protected Number getDataValue(int datasetID, int categoryIndex, Object[][] values) {
		if (values == null || datasetID < 0 || datasetID >= values.length || values[datasetID] == null
				|| categoryIndex < 0 || categoryIndex >= values[datasetID].length) {
			return null;
		}
		Object value = values[datasetID][categoryIndex];
		// Text that parses as a number wins over a date reading of the same text; Number values
		// are returned as they are and never read as dates.
		if (!(value instanceof Date) && !(value instanceof Number)) {
			Number n = Utils.objectToNumber(value, true);
			if (n != null) {
				return n;
			}
		}
		Date date = value instanceof Number ? null : DateUtils.object2Date(value, true);
		if (date != null) {
			return new Double(ChartBaseUtils.date2Int(date, ChartConstants.SECOND_TYPE));
		}
		return value instanceof Number ? (Number) value : null;
	}

	/**
	 * 依次按定义舍弃, 转换形态, 处理超大数据.
	 */
	public void dealWithDefinition(TopDefinition definition, Calculator c) {
		if (definition.getTopCate() != -1) {
			// The definition stores whether to discard the rest, so the flag is inverted here to
			// mean "keep an other entry". Trimming comes before presentation and large-data
			// handling so those steps work on the trimmed data.
			dealDiscard(definition.getTopCate(), 0, !definition.isDiscardOtherCate(), false, false, true);
		}
		if (definition.getTopSeries() != -1) {
			dealSeriesDiscard(definition.getTopSeries(), !definition.isDiscardOtherSeries());
		}
		dealPresent(definition.getCategoryPresent(), definition.getSeriesPresent(), c);
		dealHugeData();
	}
}
