/*
 * Base for the aggregate functions: it maps integer type codes to new function instances and back,
 * treats every instance of one class as equal, and resets each clone. Its default traversal hook
 * feeds each value into the GroupList, and its after-traversal hook does nothing. Subclasses
 * override either hook to build Group results themselves.
 */
package com.fr.data.util.function;

import com.fr.data.impl.GroupList;

/**
 * 统计函数的基类
 */

public abstract class AbstractDataFunction implements DataFunction {
	public static final int NULL = 0;
	public static final int SUM = 1;
	public static final int COUNT = 2;
	public static final int AVERAGE = 3;
	public static final int MAX = 4;
	public static final int MIN = 5;
	public static final int NONE = 6;

	public AbstractDataFunction() {
	}

	/**
	 * Unknown codes, including NULL (0), give null rather than an exception.
	 */
	public static DataFunction createDataFunction(int functionType) {
		switch (functionType) {
		case SUM:
			return new SumFunction();
		case COUNT:
			return new CountFunction();
		case AVERAGE:
			return new AverageFunction();
		case MAX:
			return new MaxFunction();
		case MIN:
			return new MinFunction();
		case NONE:
			return new NoneFunction();
		default:
			return null;
		}
	}

	/**
	 * Inverse of createDataFunction; any other type, including DefineSumFunction or null, maps to
	 * NULL.
	 */
	public static int createDataFunctionIndex(DataFunction datafunction) {
		if (datafunction instanceof SumFunction) {
			return SUM;
		}
		if (datafunction instanceof CountFunction) {
			return COUNT;
		}
		if (datafunction instanceof AverageFunction) {
			return AVERAGE;
		}
		if (datafunction instanceof MaxFunction) {
			return MAX;
		}
		if (datafunction instanceof MinFunction) {
			return MIN;
		}
		if (datafunction instanceof NoneFunction) {
			return NONE;
		}
		return NULL;
	}

	/**
	 * Equality ignores accumulated state, so two SumFunction instances are equal whatever each has
	 * summed.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof AbstractDataFunction) {
			return getClass().equals(o.getClass());
		} else {
			return false;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractDataFunction cloned = (AbstractDataFunction) super
				.clone();
		// The copy is reset before it is returned, so a clone does not carry on the original's
		// running totals.
		cloned.reset();
		return cloned;
	}

  public void cal_when_traverse_result(GroupList g, Object v) {
    //默认按照每个单元格的值递算,如Sum等函数
    g.addData(v);
  }

  public void cal_after_traverse_result(GroupList g) {
    //这里什么都不用做
  }

}
