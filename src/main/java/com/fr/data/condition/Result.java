package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;

/**
 * 能按条件转成被比较值的对象(如图表的数据点).
 */
public interface Result {

	/**
	 * 按条件中的列名给出要比较的值, 没有时为null
	 */
	public Object toResult(CommonCondition condition);

	/**
	 * 所在系列的序号
	 */
	public int getSeriesIndex();

	/**
	 * 是否满足条件
	 */
	public boolean evalWithCondition(Condition condition, Calculator calculator);
}
