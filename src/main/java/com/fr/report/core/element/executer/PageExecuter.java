/*
 * Builds the paged result sheet once and caches it for later calls. A new PagePolySheet takes the
 * template sheet's attributes and every computed block in index order, and is then relaid out
 * against the template. Type 0 marks paged mode.
 */
package com.fr.report.core.element.executer;

import com.fr.report.ResultReport;
import com.fr.report.block.PagePolyBlock;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 处理分页报表的执行。
 */
public class PageExecuter extends ReportExecuter {
	private PagePolySheet pageSheet = null;

	public PageExecuter(PolyWorkSheet sheet, Map params) {
		super(sheet, params);
	}

	public ResultReport buildReport() {
		if (pageSheet == null) {
			pageSheet = new PagePolySheet();
			sheet.copyReportAttr(pageSheet);
			int count = blocks.size();
			for (int i = 0; i < count; i++) {
				pageSheet.addPagePolyBlock((PagePolyBlock) blocks.get(i));
			}
			
			PolyCoreUtils.relayout(pageSheet, sheet);
		}
		return pageSheet;
	}

	public int getReportType() {
		return 0;
	}

}
