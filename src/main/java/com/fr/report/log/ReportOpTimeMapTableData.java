/*
 * Returns every logtime from the three log tables with no filter, so it defines no parameters for
 * substitution.
 */
package com.fr.report.log;

import com.fr.base.Parameter;

/**
 * 报表操作日志的时间分布情况
 */
public class ReportOpTimeMapTableData  extends ReportOpDetailTableData {
	protected Parameter[] getDefineParameters() {
		return new Parameter[0];	
	}

	protected String getSingleQuery(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append("logtime").append(   " ")
        .append("from ").append(tableName);
		return sb.toString();
	}
}
