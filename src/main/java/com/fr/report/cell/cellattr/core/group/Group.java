/*
 * Holds one group's value and the data-set row numbers it covers. FunctionGrouper may create it
 * with a null array and set rows afterwards, and DSColumn replaces the value after evaluating a
 * result formula.
 */
package com.fr.report.cell.cellattr.core.group;

/**
 * 数据列分组的一组: 组的值和组里各行在数据集中的行号.
 */
public class Group implements java.io.Serializable {

	private Object value;
	private int[] array;

	public Group(Object value, int[] array) {
		this.value = value;
		this.array = array;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setArray(int[] array) {
		this.array = array;
	}

	public int[] getArray() {
		return array;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
