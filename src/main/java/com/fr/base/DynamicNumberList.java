/*
 * Stores ints by index in a growable array whose first size slots are in use. Reading outside
 * those slots gives the default, and setting past the end fills the gap with the default.
 */
package com.fr.base;

import java.io.Serializable;

/**
 * Numbers by index, such as pixel widths. An index that was never set has the default number.
 */
public class DynamicNumberList implements Cloneable, Serializable {
	private int defaultValue;
	private int[] values = new int[0];
	private int size = 0;

	public DynamicNumberList(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	public int size() {
		return size;
	}

	/**
	 * @return 第index个数, 没有设置过时为默认值
	 */
	public int get(int index) {
		return index >= 0 && index < size ? values[index] : defaultValue;
	}

	/**
	 * 设置第index个数, 需要时用默认值补齐前面的
	 */
	public void set(int index, int value) {
		if (index < 0) {
			return;
		}
		if (index >= values.length) {
			// Grows to at least index + 1 and at least doubles, so setting 0, 1 and 2 in turn
			// gives array lengths 1, 2 and 4.
			int[] newValues = new int[Math.max(index + 1, values.length * 2)];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
		for (int i = size; i < index; i++) {
			values[i] = defaultValue;
		}
		values[index] = value;
		size = Math.max(size, index + 1);
	}

	/**
	 * @return 从from(含)到to(不含)的数之和; to小于from时为负
	 */
	public int getRangeValue(int from, int to) {
		if (to < from) {
			// Swaps the bounds and negates the sum, so with default 5 and nothing set,
			// getRangeValue(3, 1) = -(5 + 5) = -10.
			return -getRangeValue(to, from);
		}
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += get(i);
		}
		return sum;
	}

	public Object clone() throws CloneNotSupportedException {
		DynamicNumberList cloned = (DynamicNumberList) super.clone();
		cloned.values = values.clone();
		return cloned;
	}
}
