/*
 * Declares what every report in a workbook exposes: whether it is a cell grid, its cell areas, the
 * owning book, which also serves as the data source, page settings, and headers and footers chosen
 * by an int page type. Reports are XML-persistable and cloneable through this type.
 */
package com.fr.report;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * 工作簿里的一张报表: 由单元格区域或者若干块组成, 带页面设置与页眉页脚.
 */
public interface Report extends XMLable {

	/**
	 * 是否由单元格组成(而不是聚合块)
	 */
	public boolean isElementCaseReport();

	/**
	 * 报表中的单元格区域
	 */
	public Iterator iteratorOfElementCase();

	/**
	 * 报表所在的工作簿
	 */
	public FineBook getBook();

	/**
	 * 取数据集的地方, 即所在的工作簿
	 */
	public TableDataSource getTableDataSource();

	public ReportSettings getReportSettings();

	public void setReportSettings(ReportSettings reportSettings);

	/**
	 * Headers and footers are looked up per page type, so each page type can carry its own pair.
	 */
	public ReportHF getHeader(int reportPageType);

	public void setHeader(int reportPageType, ReportHF header);

	public ReportHF getFooter(int reportPageType);

	public void setFooter(int reportPageType, ReportHF footer);

	/**
	 * Redeclared so callers can clone through the interface without casting to a concrete class.
	 */
	public Object clone() throws CloneNotSupportedException;
}
