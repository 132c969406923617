/*
 * Result workbook whose sheets can be read as AnalyReport by index.
 */
package com.fr.main.analysis;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.AnalyReport;

/**
 * 数据分析(以及在线编辑)的结果工作簿.
 */
public interface AnalyWorkBook extends ResultWorkBook {

	public AnalyReport getAnalyReport(int index);
}
