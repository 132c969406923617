/*
 * Summarizes export log rows of one type in fr_exprecord per template name: the count of non-null
 * times and their average, maximum and minimum.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表导出日志
 *
 */
public class ExpRecordDBTableData extends LogRecordDBTableData {

	protected Parameter[] getDefineParameters() {
		return new Parameter[] {
			new Parameter("TYPE", new Integer(0)),			
			new Parameter("START_TIME", new Date()),
			new Parameter("END_TIME", new Date()),
		};	
	}

	protected String getQuery() {
		StringBuffer sb = new StringBuffer();
		// Grouping by tname gives one row per template. With the inherited day rounding, the
		// window covers whole days from START_TIME through END_TIME.
		sb.append("select ").append("tname").append(", ")
		.append("count(").append("time").append(") as tcount ")
		
		.append(", avg(").append("time").append(") as avgtime ")
		.append(", max(").append("time").append(") as maxtime ")
		.append(", min(").append("time").append(") as mintime ")
		
		.append("from ").append("fr_exprecord")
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
