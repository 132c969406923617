/*
 * Lists operation rows from the execution, export and print log tables within a time window,
 * joined by union all so duplicates are kept. Subclasses replace getSingleQuery to change the
 * per-table select, while getQuery keeps the three-table union.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表操作日志详细信息
 */
public class ReportOpDetailTableData extends LogRecordDBTableData {

	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};	
	}

	protected String getQuery() {

		StringBuffer sb = new StringBuffer();

		// Each branch repeats the START_TIME and END_TIME placeholders and must select the same
		// columns in the same order for the union to be valid.
		sb.append(getSingleQuery("fr_exerecord"))
		.append(" union all ")
		.append(getSingleQuery("fr_exprecord"))
		.append(" union all ")
		.append(getSingleQuery("fr_ptrecord"));

		return sb.toString();
	}
	
	protected boolean onlyDay() {
		return false;
	}
	

	protected String getSingleQuery(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append("tname").append(", ")
		        .append("logtime").append(", ")
		        .append("ip").append(", ")
		        .append("type").append(", ")
		        .append("userrole").append(", ")
		        .append("username").append(" ")
		        .append("from ").append(tableName)
		        .append(" where ")
		//时间段
		        .append("logtime").append(" >= '${START_TIME}' and ")
		        .append("logtime").append(" < '${END_TIME}' ");
		return sb.toString();
	}
}
