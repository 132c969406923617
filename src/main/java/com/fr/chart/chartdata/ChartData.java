/*
 * Base for chart data. Subclasses supply the original category labels and a demo table, while this
 * class keeps an optional list of present labels that override the originals by index. Two helpers
 * read numbers from one- and two-dimensional value arrays, giving null when an index is out of
 * range or the value is not a number.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 图表数据: 分类的原始标签与显示标签. 没有显示标签的分类用原始标签显示.
 */
public abstract class ChartData implements Serializable, Cloneable {
	private static final long serialVersionUID = -3542372384632316153L;

	private List categoryPresentList = new ArrayList();

	public abstract int getCategoryLabelCount();

	public abstract Object getCategoryOriginalLabel(int index);

	/**
	 * 分类的显示标签, 经过形态转换后的值; 没有转换时就是原始标签.
	 */
	public Object getCategoryPresentLabel(int index) {
		// Present labels override by position. Example: with 2 present labels and 5 categories,
		// indexes 0 and 1 use them and indexes 2 to 4 fall back to the originals.
		if (index >= 0 && index < categoryPresentList.size()) {
			return categoryPresentList.get(index);
		}
		return getCategoryOriginalLabel(index);
	}

	public void addCategoryPresent(Object present) {
		categoryPresentList.add(present);
	}

	public void clearCate() {
		// Clearing lets every category fall back to its original label.
		categoryPresentList.clear();
	}

	/**
	 * 取数组第index个值转成的数字, 越界或不是数字时为null.
	 */
	protected Number getObjectNumber(int index, Object[] values) {
		if (values == null || index < 0 || index >= values.length) {
			return null;
		}
		return Utils.objectToNumber(values[index], true);
	}

	/**
	 * 二维数组中第row行第column列转成的数字, 越界或不是数字时为null.
	 */
	protected Number getArrayNumber(int row, int column, Object[][] values) {
		if (values == null || row < 0 || row >= values.length) {
			return null;
		}
		// Rows may differ in length; a column beyond the end of a row gives null.
		return getObjectNumber(column, values[row]);
	}

	/**
	 * 设计器中展示数据用的表格.
	 */
	public abstract AbstractTableModel createTableModel4Demo();

	public Object clone() throws CloneNotSupportedException {
		ChartData cloned = (ChartData) super.clone();
		// A new list, so adding present labels to the clone leaves the original's list unchanged;
		// the labels themselves are shared.
		cloned.categoryPresentList = new ArrayList(categoryPresentList);
		return cloned;
	}
}
