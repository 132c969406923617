package com.fr.report.core.A.C;

import com.fr.report.core.expand.DataSourceCalculator;

import java.util.Map;

/**
 * 聚合报表中一个块的计算器, 以BI块使用的名字出现: 带参数的数据集计算, 由execute4Poly给出结果块.
 */
public abstract class I extends DataSourceCalculator {

	public I(Map parameters) {
		super(parameters);
	}
}
