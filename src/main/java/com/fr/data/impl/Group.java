/*
 * Holds one group value and collects the row numbers that fall into it. The list is created on the
 * first addRow, so a group with no rows returns null from getArray.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;

/**
 * 分组中的一组: 组的值与属于该组的行号.
 */
public class Group {
	private Object value;
	private IntList array;

	public Group(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 属于该组的行号, 没有时为null
	 */
	public IntList getArray() {
		return array;
	}

	public void addRow(int row) {
		if (array == null) {
			array = new IntList();
		}
		array.add(row);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
