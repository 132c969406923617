/*
 * Lists error log rows from fr_errrecord within a time window, newest first, with an optional type
 * filter and a row cap. onlyDay returns false, so the time bounds are used as given rather than
 * rounded to whole days.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表错误日志
 */
public class Err2RecordDBTableData extends LogRecordDBTableData {

	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
			new Parameter("TYPE", new Integer(0)),
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
			new Parameter("LIMIT", new Integer(1000)),
		};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		// When TYPE is 10 the template formula yields an empty string and no type filter applies;
		// any other value adds a type equality test. LIMIT, default 1000, fills the limit clause.
		sb.append("select limit 0 ${LIMIT} ")
		.append("msg").append(", ")
		.append("trace").append(", ")
		.append("sinfo").append(", ")
		.append("logtime").append(" ")
		.append("from ").append("fr_errrecord")
		.append(" where ")
		        .append(" ${if(TYPE == 10, \"\", \"").append("type").append(" = \" + TYPE + \" and \")}")
		
		//时间段
		.append("logtime").append(" >= '${START_TIME}' and ")
		.append("logtime").append(" < '${END_TIME}' ")
		.append(" order by ").append("logtime").append(" desc ;");
		
		return sb.toString();
	}

	
	protected boolean onlyDay() {
		return false;
	}
}
