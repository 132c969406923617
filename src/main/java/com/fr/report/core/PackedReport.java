/*
 * Lets a report wrapper expose the result report it wraps.
 */
package com.fr.report.core;

import com.fr.report.ResultReport;

/**
 * 包装了另一张结果报表的报表, 导出时要取出被包装的报表.
 */
public interface PackedReport {

	public ResultReport getPackee();
}
