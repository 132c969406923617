/*
 * Serves print-preview page content for a report session by reusing PageService's page content
 * reader with print-preview choices. It always answers page-by-page and page mode, builds a
 * print-flagged cell writer, and takes pages from the session's print-preview pages. Each page is
 * rendered into a fixed-size div with headers and footers. In single-sheet mode, a page number
 * within one sheet is mapped onto the session's global print page list.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.page.ReportPage;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Print Preview读取pagetocontent对应的Service
 */
public class PrintPreviewReadContentAction implements ActionCMD {

	public PrintPreviewReadContentAction() {
	}

	@Override
	public String getCMD() {
		return "read_pp_content";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo)
			throws Exception {
		//读取打印预览的页面内容
		PrintPreviewContentReader.instance.readPageContent(sessionIDInfo, req, res);
	}

	public static class PrintPreviewContentReader extends PageService.PageContentReader{
		/**
		 * One reader is shared by all requests; the class declares no fields besides this
		 * instance.
		 */
		private static PrintPreviewContentReader instance = new PrintPreviewContentReader();

		protected PrintPreviewContentReader() {
		}

		@Override
		protected boolean isPBP(ReportSessionIDInfor sessionIDInfor){
			return  true;
		}

		@Override
		protected boolean isPageModel(ReportWebAttr reportAttr){
			return true;
		}

		@Override
		protected PageCellWriter createPageCellWriter(Repository repository, int width, ReportSettings rs) {
			return new PageCellWriter(repository, width, rs, true);
		}

		@Override
		protected ReportPage getReportPageBySessionIDInfo(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, int pageIndex) {
			// Single-sheet mode applies only when __singlesheet__ equals TRUE in any letter case.
			// Otherwise pageIndex indexes the session's print-preview pages directly.
			if("TRUE".equalsIgnoreCase(req.getParameter("__singlesheet__"))) {
				//单sheet print_preview

				int currentSheetIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
				// Treated as the starting global page of each sheet, in sheet order, as the
				// subtraction and offset below rely on.
				IntList pageList = sessionIDInfor.getPrintPageSetChainPageInfo();
				int maxPage;
				// Sheet length is the next sheet's start minus this start, or the total print page
				// count minus this start for the last sheet. For example, with starts [0, 4, 9]
				// and 12 pages, sheet 1 has 9 - 4 = 5 pages and sheet 2 has 12 - 9 = 3.
				if(pageList.size() > (currentSheetIndex + 1)) {
					maxPage = pageList.get(currentSheetIndex + 1) - pageList.get(currentSheetIndex);
				} else {
					maxPage = sessionIDInfor.getPrintPageCount() - pageList.get(currentSheetIndex);
				}

				// Indices above the sheet's page count are clamped to that count; smaller values,
				// negatives included, pass through unchanged.
				if (pageIndex > maxPage) {
					pageIndex = maxPage;
				}

				// Adding the sheet start turns the sheet-local index into a global one; with the
				// starts above, sheet 1 page 2 reads global page 6.
				ReportPage reportPage = sessionIDInfor.getPrintPreviewReportPage(pageIndex + pageList.get(currentSheetIndex));
				ReportPage clonedRP;
				try {
					// The page from the session is cloned, so the sheet-local number and total set
					// below are written onto the copy, not onto the object held by the session.
					clonedRP = (ReportPage) reportPage.clone();
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					// A failed clone makes this method return null as the page.
					return null;
				}
				clonedRP.setCurrentPageNumber(pageIndex);
				clonedRP.setTotalPages(maxPage);

				return clonedRP;
			} else {
				return sessionIDInfor.getPrintPreviewReportPage(pageIndex);
			}
		}

		@Override
		protected void writeContent(Tag div, ReportPage reportPage, PageCellWriter writer, boolean needForbidScroll, boolean print,
									boolean isSp, Repository repository){

			// The div gets the page's web width and height in pixels before the page is converted
			// into it.
			div.cls("contentDIV").css("width", reportPage.getWebPageWidth() + "px").css("height", reportPage.getWebPageHeight() + "px");
			HTMLConverter converter = new HTMLConverter(reportPage, writer, repository);
			converter.setParentTag(div);
			//显示页眉页脚
			converter.setShowHeaderAndFooter(true);
			converter.convert(); //转换ReportPage到html标签 div
		}

	}
}
