/*
 * Renders one page of an existing report session as HTML for load testing and writes it through
 * the page_debug.html template, logging how long the conversion took. It reads the page number,
 * looks up the session and page, rescales the page, converts it into a div tag with an
 * HTMLConverter and a PageCellWriter, and puts the tag's HTML into the template map as
 * body_content.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.io.attr.ReportExportAttr;
import com.fr.page.ReportPage;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JMeter 测试实现服务
 * 
 */
public class JMeterService {
	public static void dealWithJMeter(String sessionId, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// For Debug use.
		FRContext.getLogger().info("Start convert reportpage to HTML tag for JMeter.....");
		long originalTime = System.currentTimeMillis();
		String vn = WebUtils.getHTTPRequestParameter(req, "pn");
		// Page numbers start at 1: a missing "pn", 0 or a negative value all fall back to page 1,
		// while a non-numeric value throws NumberFormatException.
		int pn = 1;
		if (vn != null) {
			pn = Integer.parseInt(vn);
		}
		if (pn <= 0) {
			pn = 1;
		}

		ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionId);
		// An unknown session or page ends the call with nothing written to the response.
		if (se == null) {
			return;
		}
		ReportPage reportPage = se.getReportPage(pn);
		if (reportPage == null) {
			return;
		}
		ReportPage rp = reportPage.deriveResolution(96); // 采用浏览器的分辨率

		se.clearImagesAndChartMap();

		Tag pa = new Tag("div");

		Repository op = new ReportRepositoryDeal(req, se, 96);
		
		PageCellWriter cellWriter = new PageCellWriter(op, 0, rp
				.getReportSettings(), false/* 预览 */);
		// 根据浏览器判断是否需要启动重型TD
		if (op.getBrowser().shouldConsiderHeavyTD()) {
			ReportExportAttr expAttr = se.getContextBook().getReportExportAttr();
			if (expAttr != null && expAttr.getHtmlExportAttr() != null && expAttr.getHtmlExportAttr().isTDHeavy()) {
				cellWriter.setHeavy(true);
			}
		}
		HTMLConverter f = new HTMLConverter(rp, cellWriter, op);
		f.setParentTag(pa);
		f.setShowHeaderAndFooter(true);
		f.convert(); // 转成HTML
		
		if (op.getBrowser().shouldWrapCenter())
			pa = new Tag("center").sub(pa);

		// 装入模版.
		Map temp = ReportWebUtils.context4PageTpl(req, se);
		
		temp.put("body_content", pa.toHtml());

		WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html",
				res, temp);
		// For Debug use.
		long endTime = System.currentTimeMillis();
		FRContext.getLogger().info(
				new StringBuffer().append("Finish convert reportpage to HTML tag for JMeter. It takes ").append((endTime - originalTime))
						.append("ms").toString());
	}
}
