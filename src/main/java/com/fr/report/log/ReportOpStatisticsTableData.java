/*
 * Reuses its parent's three-table union, selecting name, type and param from each table within an
 * unrounded time window, since onlyDay stays false.
 */
package com.fr.report.log;

/**
 * 报表操作日志统计信息
 */
public class ReportOpStatisticsTableData extends ReportOpDetailTableData {

	protected String getSingleQuery(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append("tname").append(", ")
		        .append("type").append(", ")
		        .append("param").append(" ")
		        .append("from ").append(tableName)
		        .append(" where ")
		//时间段
		        .append("logtime").append(" >= '${START_TIME}' and ")
		        .append("logtime").append(" < '${END_TIME}' ");
		return sb.toString();
	}
}
