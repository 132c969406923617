/*
 * Turns cell references into plain values for formula evaluation. One cell yields its value, with
 * a formula replaced by its computed result. An array of cells yields null, a single value or an
 * FArray. Any other result passes through unchanged.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.stable.script.ValueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式里引用单元格时把单元格换成它的值: 公式取结果, 多个单元格成为值的数组.
 */
public class CellElementValueConverter implements ValueConverter {

	public Object result2Value(Object result) {
		if (result instanceof CellElement) {
			return cv_of_ce(((CellElement) result));
		}
		if (result instanceof CellElement[]) {
			// Duplicates are kept on this path; only direct callers of the public static method
			// can ask for distinct values.
			return cv_of_ce_array((CellElement[]) result, false);
		}
		return result;
	}

	private static Object cv_of_ce(CellElement ce) {
		// A null entry in the array contributes a null value rather than being skipped.
		Object value = ce == null ? null : ce.getValue();
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}
		return value;
	}

	/**
	 * 单元格数组的值: 没有单元格时为null, 一个时为它的值, 多个时为值的数组.
	 *
	 * @param distinct 为true时相同的值只留第一个
	 */
	public static Object cv_of_ce_array(CellElement[] ces, boolean distinct) {
		if (ces == null || ces.length == 0) {
			return null;
		}
		List values = new ArrayList();
		for (int i = 0; i < ces.length; i++) {
			Object value = cv_of_ce(ces[i]);
			// The distinct check scans the values kept so far. With distinct on, cell values 5, 5
			// collapse to one entry, so the method returns 5 itself rather than an array.
			if (distinct && containsValue(values, value)) {
				continue;
			}
			values.add(value);
		}
		if (values.size() == 1) {
			return values.get(0);
		}
		return new FArray(values.toArray());
	}

	private static boolean containsValue(List values, Object value) {
		for (int i = 0; i < values.size(); i++) {
			if (ComparatorUtils.equals(values.get(i), value)) {
				return true;
			}
		}
		return false;
	}
}
