/*
 * Template workbook that keeps no template of its own: every call fetches the template from a
 * cache entry and forwards to it. Execution calls go through LogUtils with the entry's book path.
 * The exception is plain execute when useCache is set, which takes the result from the entry's
 * cache for that parameter map. Setters and other mutating calls change the object the entry
 * returns at that moment, not anything held here.
 */
package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportEntry;

import java.util.Iterator;
import java.util.Map;

/**
 * 缓存中的模板: 每次用到时从缓存条目取模板, 把调用转给它.
 * useCache为true时分页预览的结果也按参数缓存.
 */
public class WorkBookTemplateDelegate implements TemplateWorkBook {

	/**
	 * Source of the template and of the book path passed to LogUtils.
	 */
	private ReportEntry reportEntry;
	/**
	 * Affects only execute; the other execute methods always go through LogUtils.
	 */
	private boolean useCache;

	public WorkBookTemplateDelegate(ReportEntry reportEntry, boolean useCache) {
		this.reportEntry = reportEntry;
		this.useCache = useCache;
	}

	public ReportEntry getReportEntry() {
		return reportEntry;
	}

	/**
	 * 模板读不出来时抛出运行时异常
	 */
	private TemplateWorkBook book() {
		// Unchecked exceptions pass through unchanged; checked ones are wrapped, so the interface
		// methods need not declare them.
		try {
			return reportEntry.getTemplateWorkBook();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public PageWorkBook execute(Map parameterMap) {
		if (useCache) {
			// The entry's cache for this parameter map produces the result from the current
			// template, and the cast assumes a PageWorkBook comes back.
			return (PageWorkBook) reportEntry.getReportCache(parameterMap).getResultWorkBook(book());
		}
		// Without the cache, the template, book path and parameters go to LogUtils on every call.
		return LogUtils.executeAndLogRecord(book(), reportEntry.getBookPath(), parameterMap);
	}

	public WriteWorkBook execute4Write(Map parameterMap) {
		// Write, form, analysis and edit runs never use the cache.
		return LogUtils.execute4WriteAndLogRecord(book(), reportEntry.getBookPath(), parameterMap);
	}

	public FormWorkBook execute4Form(Map parameterMap) {
		return LogUtils.execute4FormAndLogRecord(book(), reportEntry.getBookPath(), parameterMap);
	}

	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		return LogUtils.execute4AnalysisAndLogRecord(book(), reportEntry.getBookPath(), parameterMap);
	}

	public AnalyWorkBook execute4Edit(Map parameterMap) {
		return LogUtils.execute4EditAndLogRecord(book(), reportEntry.getBookPath(), parameterMap);
	}

	public void apply4Parameters(Map parameterMap) {
		// Defaults come from the fetched template's parameters and are put into the caller's map.
		book().apply4Parameters(parameterMap);
	}

	public Parameter[] getParameters() {
		return book().getParameters();
	}

	public ReportParameterAttr getReportParameterAttr() {
		return book().getReportParameterAttr();
	}

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		// Changes the attributes on the template fetched for this call.
		book().setReportParameterAttr(reportParameterAttr);
	}

	public void addReport(TemplateReport report) {
		book().addReport(report);
	}

	public void addReport(String name, TemplateReport report) {
		book().addReport(name, report);
	}

	public void setReport(int index, TemplateReport report) {
		book().setReport(index, report);
	}

	public void setReport(int index, String name, TemplateReport report) {
		book().setReport(index, name, report);
	}

	public TemplateReport getTemplateReport(int index) {
		return book().getTemplateReport(index);
	}

	public int getReportIndex(TemplateReport report) {
		return book().getReportIndex(report);
	}

	public ECReport getElementCaseReport(int index) {
		return book().getElementCaseReport(index);
	}

	public WorkSheet getTemplateElementCaseReport(int index) {
		return book().getTemplateElementCaseReport(index);
	}

	public int getReportCount() {
		return book().getReportCount();
	}

	public Report getReport(int index) {
		return book().getReport(index);
	}

	public String getReportName(int index) {
		return book().getReportName(index);
	}

	public void setReportName(int index, String name) {
		book().setReportName(index, name);
	}

	public void removeReport(int index) {
		book().removeReport(index);
	}

	public void removeReport(String name) {
		book().removeReport(name);
	}

	public void removeReports() {
		book().removeReports();
	}

	public boolean isElementCaseBook() {
		return book().isElementCaseBook();
	}

	public ReportWebAttr getReportWebAttr() {
		return book().getReportWebAttr();
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		book().setReportWebAttr(reportWebAttr);
	}

	public ReportExportAttr getReportExportAttr() {
		return book().getReportExportAttr();
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		book().setReportExportAttr(reportExportAttr);
	}

	/**
	 * The iterator comes from the template fetched at this call.
	 */
	public Iterator getTableDataNameIterator() {
		return book().getTableDataNameIterator();
	}

	public TableData getTableData(String name) {
		return book().getTableData(name);
	}

	public void putTableData(String name, TableData tableData) {
		// Mutating calls like this one act directly on the fetched template.
		book().putTableData(name, tableData);
	}

	public boolean renameTableData(String oldName, String newName) {
		return book().renameTableData(oldName, newName);
	}

	public void removeTableData(String name) {
		book().removeTableData(name);
	}

	public void clearAllTableData() {
		book().clearAllTableData();
	}

	public void readXML(XMLableReader reader) {
		// Reading XML fills the fetched template itself.
		book().readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		book().writeXML(writer);
	}

	/**
	 * 复制出来的是模板本身的副本
	 */
	public Object clone() throws CloneNotSupportedException {
		return book().clone();
	}
}
