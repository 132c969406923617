/*
 * Turns a template report into a different result report for each use, through one execute method
 * per mode. Each method takes the same parameter map, and the template workbook link is set and
 * read here.
 */
package com.fr.report;

import com.fr.main.TemplateWorkBook;
import com.fr.report.form.FormECReport;
import com.fr.report.page.PageReport;

import java.util.Map;

/**
 * 模板中的报表, 按不同的用途计算出结果报表.
 */
public interface TemplateReport extends Report {

	public TemplateWorkBook getTemplateWorkBook();

	public void setTemplateWorkBook(TemplateWorkBook book);

	/**
	 * 分页预览
	 */
	public PageReport execute(Map parameterMap);

	/**
	 * 数据分析
	 */
	public AnalyReport execute4Analysis(Map parameterMap);

	/**
	 * 在线编辑
	 */
	public AnalyECReport execute4Edit(Map parameterMap);

	/**
	 * 填报
	 */
	public WriteECReport execute4Write(Map parameterMap);

	/**
	 * 表单
	 */
	public FormECReport execute4Form(Map parameterMap);
}
