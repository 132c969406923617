/*
 * Holds a size and a scale, with -1 meaning unset, and renders them as the text that goes inside a
 * type's parentheses.
 */
package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * 列的长度与精度. 没有长度时(日期, 大字段)建表语句里不写长度.
 */
public class ColumnSize implements Serializable {
	private int size = -1;
	private int scale = -1;

	public ColumnSize() {
	}

	public ColumnSize(int size) {
		this.size = size;
	}

	public ColumnSize(int size, int scale) {
		this.size = size;
		this.scale = scale;
	}

	public int getSize() {
		return size;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * 建表语句中的长度, 例如 "10" 或 "10,2"; 没有长度时为空串
	 */
	public String toString() {
		if (size < 0) {
			return "";
		}
		// Example: size 10 gives "10"; 10 and 2 give "10,2"; an unset size gives "" even when a
		// scale is set.
		return scale < 0 ? String.valueOf(size) : size + "," + scale;
	}
}
