/*
 * A condition result that knows only one series position, so conditions on the series-index column
 * can be checked for that series; every other column yields null.
 */
package com.fr.chart.base;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;

/**
 * 只有系列序号的结果, 用来按系列序号筛选条件属性.
 */
public class SimpleResult implements Result {

	private int seriesIndex;

	public SimpleResult(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	/**
	 * 空条件不满足
	 */
	public boolean evalWithCondition(Condition condition, Calculator calculator) {
		// A null condition counts as not met.
		return condition != null && condition.eval(this, calculator);
	}

	/**
	 * 只知道系列序号, 条件里的序号从1开始; 其它列没有值.
	 */
	public Object toResult(CommonCondition condition) {
		if (ComparatorUtils.equals(condition.getColumnName(), ChartConstants.SERIES_INDEX)) {
			// The stored index counts from 0, so series 0 is reported as 1.
			return new Integer(seriesIndex + 1);
		}
		return null;
	}
}
