/*
 * Extends a report with what exists only after calculation: the result workbook it belongs to,
 * re-evaluation of its formulas with new parameters, pagination into a page set, and XML output
 * holding display values only.
 */
package com.fr.report;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Map;

/**
 * 计算后的报表.
 */
public interface ResultReport extends Report {

	public ResultWorkBook getResultWorkBook();

	public void setResultWorkBook(ResultWorkBook resultWorkBook);

	/**
	 * 用新的参数重算报表中的公式
	 */
	public void recalculate(Report contextReport, Map parameterMap);

	/**
	 * 按纸张设置分页, 纸张设置为null时用报表自己的
	 */
	public PageSet generateReportPageSet(PaperSetting paperSetting);

	public ReportPageAttr getReportPageAttr();

	/**
	 * 只写出显示值的XML, 给页面和导出用
	 */
	public void writeCommonXML(XMLPrintWriter writer);
}
