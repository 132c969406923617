/*
 * Fills the inherited table name and column list from request parameters instead of JSON. The
 * columns parameter is split on commas, and a missing or blank value gives no columns.
 */
package com.fr.report.adhoc;

import com.fr.stable.StringUtils;
import com.fr.web.request.ReportletRequest;

/**
 * 直接由请求参数生成的明细表: tablename是即席数据集, columns是逗号分隔的列名.
 */
public class DetailADHOCReport extends SimpleADHOCReport {

	public void parseConfig(ReportletRequest req) {
		Object table = req.getParameter("tablename");
		this.tableDataName = table == null ? null : table.toString();
		Object cols = req.getParameter("columns");
		this.columns = cols == null || StringUtils.isBlank(cols.toString()) ? new String[0] : StringUtils.split(cols.toString(), ",");
	}
}
