/*
 * Poly template sheet with BI execution: execute4BI hands the sheet and its parameter map to
 * AnalyReportBuilder, while analysis execution stays the inherited one.
 */
package com.fr.report.poly;

import com.fr.report.AnalyReport;
import com.fr.report.BIAnalyReport;
import com.fr.report.BITemplateReport;
import com.fr.report.core.element.AnalyReportBuilder;

import java.util.Map;

public class BIPolyWorkSheet extends PolyWorkSheet implements BITemplateReport {

	private static final long serialVersionUID = 6166844469638502357L;
	

	public AnalyReport execute4Analysis(Map pm) {
		return super.execute4Analysis(pm);
	}

	public BIAnalyReport execute4BI(Map pm) {
		return new AnalyReportBuilder(this, pm).buildAnalyReport();
	}
}
