/*
 * Summarizes execution log rows for one template and type in fr_exerecord, grouped by param: total
 * rows, rows with a time, and the average, maximum and minimum time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表执行日志
 */
public class Exe2RecordDBTableData extends LogRecordDBTableData {

	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
				new Parameter("TNAME", ""),
				new Parameter("TYPE", new Integer(0)),			
				new Parameter("START_TIME", new Date()),
				new Parameter("END_TIME", new Date()),
			};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		// count(logtime) counts every row in a group, while count(time) skips rows whose time is
		// null, so allcount minus execount gives the rows with no recorded time.
		sb.append("select ").append("param").append(", ")
		.append("count(").append("logtime").append(") as allcount ")
		
		.append(", count(").append("time").append(") as execount ")
		.append(", avg(").append("time").append(") as avgtime ")
		.append(", max(").append("time").append(") as maxtime ")
		.append(", min(").append("time").append(") as mintime ")
		
		.append("from ").append("fr_exerecord")
		.append(" where ")
		//表名
		.append("tname").append(" = '${TNAME}' and ")
		//类型
		.append("type").append(" = ${TYPE} and ")
		//时间段，注意要把秒截掉
		.append("logtime").append(" >= '${START_TIME}' and ")
		.append("logtime").append(" < '${END_TIME}' ")
		.append(" group by ")
		.append("param");
		return sb.toString();
	}
}
