/*
 * Counts error log rows per type in fr_errrecord for a time window. The inherited day rounding
 * applies, so the window runs from the start day up to the day after the end day.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表错误日志
 */
public class ErrRecordDBTableData extends LogRecordDBTableData {
	
	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
		};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append("type").append(", ")
		.append("count(").append("logtime").append(") as tcount ")
		.append("from ").append("fr_errrecord")
		.append(" where ")
		//时间段，注意要把秒截掉
		.append("logtime").append(" >= '${START_TIME}' and ")
		.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ")
		.append("type");
		return sb.toString();
	}
}
