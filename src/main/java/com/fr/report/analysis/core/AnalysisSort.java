/*
 * Parses a sort request from JSON and sorts a list of SortItem with Collections.sort, either by
 * comparing sort values or by each item's position in a custom order. Keys missing from the JSON
 * keep their defaults: value sort, ascending, and an empty order.
 */
package com.fr.report.analysis.core;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据分析时网页上发起的排序.
 * type 0 按值排序, sortType 1 为降序, 其它为升序;
 * type 1 按reg(逗号分隔的值)给出的顺序, 不在其中的排在后面并保持原来的顺序.
 * 被排序的每一项都提供自己的排序值.
 */
public class AnalysisSort {

	public static final int TYPE_VALUE = 0;
	public static final int TYPE_CUSTOM = 1;

	/**
	 * 被排序的一项
	 */
	public static interface SortItem {
		public Object getSortValue();
	}

	private int type = TYPE_VALUE;
	private int sortType = 0;
	private String[] reg = new String[0];

	private AnalysisSort() {
	}

	/**
	 * Any type other than TYPE_CUSTOM falls through to value sorting in sort.
	 */
	public static AnalysisSort parse(JSONObject jo) throws JSONException {
		AnalysisSort sort = new AnalysisSort();
		if (jo.has("type")) {
			sort.type = jo.getInt("type");
		}
		if (jo.has("sortType")) {
			sort.sortType = jo.getInt("sortType");
		}
		if (jo.has("reg")) {
			String text = jo.getString("reg");
			sort.reg = StringUtils.isBlank(text) ? new String[0] : StringUtils.split(text, ",");
		}
		return sort;
	}

	/**
	 * 排序是稳定的, 值相同的项保持原来的顺序
	 *
	 * @param items 元素是SortItem
	 */
	public void sort(List items) {
		Comparator comparator;
		if (type == TYPE_CUSTOM) {
			// The custom order matches on toString of each sort value, so a number 3 matches the
			// text 3.
			final List order = Arrays.asList(reg);
			comparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					// Ranks lie between 0 and order.size(), so the subtraction cannot overflow.
					return rank(order, o1) - rank(order, o2);
				}
			};
		} else {
			final boolean desc = sortType == 1;
			comparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					int result = ComparatorUtils.compare(((SortItem) o1).getSortValue(), ((SortItem) o2).getSortValue());
					return desc ? -result : result;
				}
			};
		}
		Collections.sort(items, comparator);
	}

	/**
	 * Example with reg set to a,b: item a ranks 0, b ranks 1, and both c and a null value rank 2.
	 * Those two tie, and the stable sort keeps them in input order.
	 */
	private static int rank(List order, Object item) {
		Object value = ((SortItem) item).getSortValue();
		int index = order.indexOf(value == null ? null : value.toString());
		return index == -1 ? order.size() : index;
	}
}
