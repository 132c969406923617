/*
 * Builds a BIAnalyReport once from the template's attributes and the computed blocks in index
 * order, with no relayout step. Later calls return the cached report, and it reports type 3.
 */
package com.fr.report.core.element.executer;

import com.fr.report.BIAnalyReport;
import com.fr.report.ResultReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 分析型报表的计算。
 */
public class BIAnalyExecuter extends ReportExecuter {
	private BIAnalyReport analyReport = null; //生成的分析型报表

	public BIAnalyExecuter(PolyWorkSheet sheet, Map params) {
		super(sheet, params);
	}

	public ResultReport buildReport() {
		if (analyReport == null) {
			analyReport = new BIAnalyReport();
			sheet.copyReportAttr(analyReport);
			int count = blocks.size();
			for (int i = 0; i < count; i++) {
				analyReport.addBlock((AnalyPolyBlock)blocks.get(i));
			}
		}
		return analyReport;
	}

	public int getReportType() {
		return 3;
	}
}
