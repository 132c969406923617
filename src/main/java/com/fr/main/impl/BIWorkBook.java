/*
 * Workbook whose execute4BI hands itself and the parameters to a BI analysis builder and returns
 * the built result workbook.
 */
package com.fr.main.impl;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.expand.BIAnalyBookBuilder;

import java.util.Map;

/**
 * BI分析的模板工作簿, 每张报表都是BI聚合报表.
 */
public class BIWorkBook extends WorkBook {

	public BIWorkBook() {
		super();
	}

	/**
	 * 执行所有报表, 得到BI分析的结果工作簿
	 */
	public ResultWorkBook execute4BI(Map parameterMap) {
		return new BIAnalyBookBuilder(this, parameterMap).executeAndBuild();
	}
}
