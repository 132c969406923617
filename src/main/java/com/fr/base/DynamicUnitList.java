/*
 * Keeps UNIT lengths in a list where unset or null entries read as the default. set pads with the
 * default, and remove and insert shift the later entries. toDynamicPixList turns the lengths into
 * running FU totals for pixel lookup. Sums are taken in FU and wrapped back as FU.
 */
package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lengths by index, such as the heights of the rows or the widths of the columns. An index that was
 * never set has the default length.
 */
public class DynamicUnitList implements Cloneable, Serializable {
	private UNIT defaultValue;
	private List list = new ArrayList();

	public DynamicUnitList(UNIT defaultValue) {
		this(defaultValue, 0);
	}

	/**
	 * @param size 预先放入的默认长度的个数
	 */
	public DynamicUnitList(UNIT defaultValue, int size) {
		this.defaultValue = defaultValue == null ? UNIT.ZERO : defaultValue;
		for (int i = 0; i < size; i++) {
			list.add(this.defaultValue);
		}
	}

	public UNIT getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @return 设置过(或预先放入)的个数
	 */
	public int size() {
		return list.size();
	}

	/**
	 * @return 第index个长度, 没有设置过时为默认长度
	 */
	public UNIT get(int index) {
		if (index < 0 || index >= list.size()) {
			return defaultValue;
		}
		UNIT value = (UNIT) list.get(index);
		return value == null ? defaultValue : value;
	}

	/**
	 * 设置第index个长度, 需要时用默认长度补齐前面的
	 */
	public void set(int index, UNIT value) {
		if (index < 0) {
			return;
		}
		// Pads with the default up to index so the list stays dense; set(3, x) on an empty list
		// first adds three defaults.
		while (list.size() <= index) {
			list.add(defaultValue);
		}
		list.set(index, value == null ? defaultValue : value);
	}

	public void setToFU(int index, long fu) {
		set(index, FU.getInstance(fu));
	}

	/**
	 * 移除第index个, 后面的前移
	 */
	public void remove(int index) {
		if (index >= 0 && index < list.size()) {
			list.remove(index);
		}
	}

	/**
	 * 在index处插入一个默认长度, 后面的后移
	 */
	public void insert(int index) {
		// Only an index already inside the list takes an insert; at or past size nothing changes,
		// and those indexes read as the default either way.
		if (index >= 0 && index < list.size()) {
			list.add(index, defaultValue);
		}
	}

	/**
	 * 清空, 所有的都成为默认长度
	 */
	public void reset() {
		list.clear();
	}

	/**
	 * @return 从from(含)到to(不含)的长度之和; to小于from时为负
	 */
	public UNIT getRangeValue(int from, int to) {
		if (to < from) {
			// Negates the swapped sum, so getRangeValue(2, 0) is minus the sum of the first two
			// lengths.
			return FU.getInstance(-getRangeValue(to, from).toFU());
		}
		long sum = 0;
		for (int i = from; i < to; i++) {
			sum += get(i).toFU();
		}
		return FU.getInstance(sum);
	}

	/**
	 * @return 前to个长度之和
	 */
	public UNIT getRangeValueFromZero(int to) {
		return getRangeValue(0, to);
	}

	/**
	 * @return 按像素取长度的列表
	 */
	public DynamicPixList toDynamicPixList() {
		// Entry i holds the FU sum of lengths 0 through i, so lengths of 10 and 20 FU give [10,
		// 30].
		long[] cumulative = new long[list.size()];
		long sum = 0;
		for (int i = 0; i < cumulative.length; i++) {
			sum += get(i).toFU();
			cumulative[i] = sum;
		}
		return new DynamicPixList(cumulative, defaultValue);
	}

	public Object clone() throws CloneNotSupportedException {
		DynamicUnitList cloned = (DynamicUnitList) super.clone();
		cloned.list = new ArrayList(list);
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof DynamicUnitList)) {
			return false;
		}
		DynamicUnitList other = (DynamicUnitList) obj;
		// Compares up to the longer size through get, so a list that holds explicit defaults at
		// its end equals one without them.
		int n = Math.max(size(), other.size());
		if (!defaultValue.equals(other.defaultValue)) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (!get(i).equals(other.get(i))) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return defaultValue.hashCode() * 31 + list.size();
	}

	public String toString() {
		return "DynamicUnitList" + list + "(default " + defaultValue + ")";
	}
}
