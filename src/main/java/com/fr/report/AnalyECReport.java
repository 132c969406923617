package com.fr.report;

import com.fr.report.elementcase.AnalyElementCase;
import com.fr.report.worksheet.CalculatableReport;

/**
 * 利用单元格组成的结果报表接口
 */
public interface AnalyECReport extends AnalyReport, ResultECReport, CalculatableReport, AnalyElementCase {
	
}
