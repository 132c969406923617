/*
 * Declares a summary function used in two ways: reset, addData and getResult fold single values,
 * while the cal_ methods work on a GroupList during grouping. Implementations must support clone.
 */
package com.fr.data.util.function;

import com.fr.data.impl.GroupList;

/**
 * 汇总函数: 逐个加入数据后取得结果.
 */
public interface DataFunction extends Cloneable {

	public void reset();

	public void addData(Object value);

	public Object getResult();

	/**
	 * 公式中的函数名, 例如 "sum"
	 */
	public String getFormula();

	/**
	 * 分组遍历时加入一个值
	 */
	public void cal_when_traverse_result(GroupList groupList, Object value);

	/**
	 * 分组遍历结束后生成结果
	 */
	public void cal_after_traverse_result(GroupList groupList);

	public Object clone() throws CloneNotSupportedException;
}
