package com.fr.report.core.A.A;

import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.ChartBlockExecuter;
import com.fr.report.poly.PolyChartBlock;

import java.util.Map;

/**
 * 聚合报表中图表块的计算器, 以BI图表块使用的名字出现.
 */
public class B extends ChartBlockExecuter {

	public B(TemplateReport templateReport, PolyChartBlock block, Map parameters, A sheetExecuter) {
		super(templateReport, block, parameters, sheetExecuter);
	}
}
