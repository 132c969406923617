/*
 * Collects values unchanged in a list that reset replaces with an empty one.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;

/**
 * 不汇总: 结果是加入的全部值.
 */
public class NoneFunction extends AbstractDataFunction {
	private java.util.List values;

	public NoneFunction() {
		reset();
	}

	public void reset() {
		values = new java.util.ArrayList();
	}

	public void addData(Object value) {
		values.add(value);
	}

	/**
	 * 一个值时是该值, 多个值时是数组
	 */
	public Object getResult() {
		// Zero values give an empty array, not null; for example, [7] gives 7, while [7, 8] gives
		// an Object[] holding 7 and 8.
		if (values.size() == 1) {
			return values.get(0);
		}
		return values.toArray();
	}

	public String getFormula() {
		return "";
	}

	public void cal_when_traverse_result(GroupList g, Object value) {
		// Each traversed value becomes its own group, and equal values are not merged.
		g.getG().add(new Group(value));
	}
}
