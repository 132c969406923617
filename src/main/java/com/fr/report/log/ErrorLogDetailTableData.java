/*
 * Lists table name, time, message and trace for error rows that carry a message, newest first,
 * within a time window.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 电子表格错误日志详细信息
 */
public class ErrorLogDetailTableData extends LogRecordDBTableData {
	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
		};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ")
		.append("tname").append(", ")
		.append("logtime").append(", ")
		.append("msg").append(", ")
		.append("trace").append(" ")
		.append("from ").append("fr_errrecord")
		.append(" where ")
		//时间段
		.append("logtime").append(" >= '${START_TIME}' and ")
		.append("logtime").append(" < '${END_TIME}' ")
		.append("and ")
		.append("msg").append(" is not null ")
		.append(" order by ")
		.append("logtime").append(" desc ;");
		
		return sb.toString();
	}

	/**
	 * Turns off the base class day rounding, so START_TIME and END_TIME reach the query unchanged
	 * and the window can be shorter than a day.
	 */
	protected boolean onlyDay() {
		return false;
	}
	

}
