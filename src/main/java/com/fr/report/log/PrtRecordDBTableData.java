/*
 * Counts print log rows of one type in fr_ptrecord per template name, over a window the base class
 * rounds to whole days. Because tname itself is counted, a group whose tname is null reports zero.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

import java.util.Date;

/**
 * 打印日志
 *
 */
public class PrtRecordDBTableData  extends LogRecordDBTableData {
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
		.append("count(").append("tname").append(") as tcount ")
		.append("from ").append("fr_ptrecord")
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
