/*
 * Declares a template workbook whose sheets are TemplateReports, together with parameter settings
 * and one execute method for each use: paged viewing, writing, forms, analysis and editing. Each
 * execute method takes the parameter map and returns a result workbook of the matching type.
 */
package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.ECReport;
import com.fr.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;

import java.util.Map;

/**
 * 模板工作簿(.cpt): 报表模板加上参数设置, 按不同的用途执行成结果工作簿.
 */
public interface TemplateWorkBook extends FineBook {

	public void addReport(TemplateReport report);

	public void addReport(String name, TemplateReport report);

	public void setReport(int index, TemplateReport report);

	public void setReport(int index, String name, TemplateReport report);

	public TemplateReport getTemplateReport(int index);

	/**
	 * @return 没有时为-1
	 */
	public int getReportIndex(TemplateReport report);

	/**
	 * 由单元格组成的报表, 不是时为null
	 */
	public ECReport getElementCaseReport(int index);

	public WorkSheet getTemplateElementCaseReport(int index);

	public ReportParameterAttr getReportParameterAttr();

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

	/**
	 * 模板参数和数据集参数
	 */
	public Parameter[] getParameters();

	/**
	 * 参数表里没有的模板参数用它们的默认值补上
	 */
	public void apply4Parameters(Map parameterMap);

	public PageWorkBook execute(Map parameterMap);

	public WriteWorkBook execute4Write(Map parameterMap);

	public FormWorkBook execute4Form(Map parameterMap);

	public AnalyWorkBook execute4Analysis(Map parameterMap);

	/**
	 * Returns the same AnalyWorkBook type as execute4Analysis, so the caller picks editing or
	 * analysis by the method it calls.
	 */
	public AnalyWorkBook execute4Edit(Map parameterMap);
}
