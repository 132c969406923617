/*
 * Counts print log rows in fr_ptrecord per param for one template name and type, within a window
 * that the base class rounds to whole days.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 打印日志
 *
 */
public class Prt2RecordDBTableData  extends LogRecordDBTableData {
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
		// count(param) skips nulls, so the group whose param is null reports a count of zero.
		sb.append("select ").append("param").append(", ")
		.append("count(").append("param").append(") as tcount ")
		.append("from ").append("fr_ptrecord")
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
