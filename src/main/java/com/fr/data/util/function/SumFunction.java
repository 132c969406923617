/*
 * Keeps a running double total that reset sets back to 0.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.stable.Primitive;

/**
 * 求和, 非数字的值按文本转成数字, 转不了的忽略; 布尔真算1.
 */
public class SumFunction extends AbstractDataFunction {
	private double sumResult;

	public SumFunction() {
		reset();
	}

	public void reset() {
		sumResult = 0;
	}

	public void addData(Object value) {
		// null and Primitive.NULL are skipped before the type checks, so they add nothing.
		if (value == null || value == Primitive.NULL) {
			return;
		}
		if (value instanceof Number) {
			sumResult += ((Number) value).doubleValue();
		} else if (value instanceof Boolean) {
			if (((Boolean) value).booleanValue()) {
				sumResult += 1;
			}
		} else {
			try {
				sumResult += Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				// 不是数字时忽略
			}
		}
	}

	public Object getResult() {
		return new Double(sumResult);
	}

	public String getFormula() {
		return "sum";
	}

	public void cal_after_traverse_result(GroupList g) {
		// Uses the sum that GroupList.addData kept and adds it as a single Double group.
		g.getG().add(new Group(new Double(g.getSum())));
	}
}
