/*
 * Declares a workbook of named reports addressed by index from 0 to getReportCount() - 1, with the
 * data sets shared through TableDataSource and with web and export attributes; XMLable lets it be
 * read from and written to XML.
 */
package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.Report;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

/**
 * 工作簿: 若干张有名字的报表, 共用数据集(TableDataSource), 网页属性与导出属性.
 */
public interface FineBook extends TableDataSource, XMLable {

	public int getReportCount();

	public Report getReport(int index);

	public String getReportName(int index);

	public void setReportName(int index, String name);

	public void removeReport(int index);

	public void removeReport(String name);

	public void removeReports();

	/**
	 * 是否每张报表都由单元格组成
	 */
	public boolean isElementCaseBook();

	public ReportWebAttr getReportWebAttr();

	public void setReportWebAttr(ReportWebAttr reportWebAttr);

	public ReportExportAttr getReportExportAttr();

	public void setReportExportAttr(ReportExportAttr reportExportAttr);

	public Object clone() throws CloneNotSupportedException;
}
