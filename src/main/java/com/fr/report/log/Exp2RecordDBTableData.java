/*
 * Summarizes export log rows in fr_exprecord for one template and type, grouped by param, with a
 * count and the average, maximum and minimum of time.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 报表导出日志
 */
public class Exp2RecordDBTableData extends LogRecordDBTableData {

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
		// There is no count of all rows here: tcount counts only the rows whose time is not null.
		sb.append("select ").append("param").append(", ")
		.append("count(").append("time").append(") as tcount ")
		
		.append(", avg(").append("time").append(") as avgtime ")
		.append(", max(").append("time").append(") as maxtime ")
		.append(", min(").append("time").append(") as mintime ")
		.append("from ").append("fr_exprecord")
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
