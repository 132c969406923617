/*
 * Renders one page of the session's report as plain form-cell HTML inside the simple-sheet page
 * template, with no toolbar or paging script.
 */
package com.fr.web.core.service;

import com.fr.page.ReportPage;
import com.fr.stable.html.Tag;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单表单(op=simplesheet): 不要工具栏和分页脚本, 直接把请求的一页(参数"pn", 默认第1页)
 * 以表单的格子写成HTML, 放进页面模板的"body_content".
 */
public class SimpleSheetService {

	/**
	 * No instances are made; the one method is static.
	 */
	private SimpleSheetService() {
	}

	public static void dealWithSimpleSheet(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res, Map context) throws Exception {
		int pn = WebUtils.getHTTPRequestIntParameter(req, "pn", 1);
		// Zero or negative page numbers fall back to the first page; for example, pn=-3 gives 1.
		if (pn <= 0) {
			pn = 1;
		}
		Tag content = new Tag("div");
		ReportPage reportPage = sessionIDInfor.getReportPage(pn);
		// A page number past the end yields no page, and the template then gets an empty div.
		if (reportPage != null) {
			// The page and the repository are both given the same resolution, 96.
			ReportPage page = reportPage.deriveResolution(96);
			ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
			HTMLConverter converter = new HTMLConverter(page, new FormCellWriter(repo, 0, page.getReportSettings()), repo);
			converter.setParentTag(content);
			converter.convert();
		}
		context.put("body_content", content.toHtml());
		WebUtils.writeOutTemplate("/com/fr/web/core/simplesheet.html", res, context);
	}
}
