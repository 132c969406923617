/*
 * Summarizes execution log rows of one type in fr_exerecord per template name. It uses the same
 * counts and time statistics as the per-param variant but has no TNAME filter.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表执行日志
 */
public class ExeRecordDBTableData extends LogRecordDBTableData {
	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
			new Parameter("TYPE", new Integer(0)),			
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
		};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append("tname").append(", ")
		.append("count(").append("logtime").append(") as allcount ")

		.append(", count(").append("time").append(") as execount ")
		.append(", avg(").append("time").append(") as avgtime ")
		.append(", max(").append("time").append(") as maxtime ")
		.append(", min(").append("time").append(") as mintime ")
		
		.append("from ").append("fr_exerecord")
		.append(" where ")
		//类型
		.append("type").append(" = ${TYPE} and ")
		//时间段，注意要把秒截掉
		.append("logtime").append(" >= '${START_TIME}' and ")
		.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ")
		.append("tname");
		
		
		
		return sb.toString();
	}
}
