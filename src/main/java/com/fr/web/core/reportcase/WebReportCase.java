/*
 * Extends ElementGetter with per-row and per-column pixel sizes, which each web report case
 * supplies.
 */
package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementGetter;

/**
 * 存放于JSP中的ReportCase接口
 */
public interface WebReportCase extends ElementGetter{
	
	public int getRowPixHeight(int row);
	
	public int getColumnPixWidth(int column);
}
