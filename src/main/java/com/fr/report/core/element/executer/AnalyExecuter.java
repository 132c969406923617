/*
 * Builds the analysis result sheet once and caches it for later calls. A new AnalyPolySheet takes
 * the template sheet's attributes and every computed block in index order, and is then relaid out
 * against the template. Type 3 marks analysis mode.
 */
package com.fr.report.core.element.executer;

import com.fr.report.ResultReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 处理分析型报表的执行结果创建。
 */
public class AnalyExecuter extends ReportExecuter {
	private AnalyPolySheet analySheet;

	public AnalyExecuter(PolyWorkSheet sheet, Map params) {
		super(sheet, params);
	}

	public ResultReport buildReport() {
		if (analySheet == null) {
			analySheet = new AnalyPolySheet();
			sheet.copyReportAttr(analySheet);
			int count = blocks.size();
			for (int i = 0; i < count; i++) {
				analySheet.addAnalyPolyBlock((AnalyPolyBlock) blocks.get(i));
			}
			PolyCoreUtils.relayout(analySheet, sheet);
		}
		return analySheet;
	}

	public int getReportType() {
		return 3;
	}
}
