package com.fr.chart.base;

import com.fr.data.condition.Result;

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
}
