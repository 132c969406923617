/*
 * Pages a layer report's result by row count rather than by paper size: each page clips
 * countPerPage rows and all columns of the packee, with its own copy of the settings.
 */
package com.fr.report.core.calc.layer;

import com.fr.base.FRContext;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultECReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.FT;

import java.util.Map;

/**
 * 分页查询的层式报表: 每页放countPerPage行.
 */
public class PagedReport extends LayerReport {

	/**
	 * Rows per page; zero or less falls back to the packee's own paging.
	 */
	private int countPerPage;

	public PagedReport(WorkSheet sheet, Map parameters, int countPerPage) {
		super(sheet, parameters);
		this.countPerPage = countPerPage;
	}

	public int getCountPerPage() {
		return countPerPage;
	}

	/**
	 * Pages of countPerPage rows of the result each, all columns on every page; with no count
	 * set, the result's own paging by paper size.
	 */
	public PageSet generateReportPageSet(PaperSetting paperSetting) {
		if (countPerPage <= 0 || !(packee instanceof ResultECReport)) {
			return super.generateReportPageSet(paperSetting);
		}
		ResultECReport result = (ResultECReport) packee;
		int rowCount = result.getRowCount();
		// Ceiling division with at least one page: 25 rows at 10 a page give (25+9)/10 = 3 pages,
		// and zero rows still give one page.
		int pageCount = Math.max(1, (rowCount + countPerPage - 1) / countPerPage);
		ReportPage[] pages = new ReportPage[pageCount];
		ReportSettings settings = ReportUtils.getReportSettings(result);
		for (int i = 0; i < pageCount; i++) {
			ReportSettings pageSettings = settings;
			try {
				// A clone per page leaves the report's own settings untouched by the paper set
				// here; if cloning fails, the page uses the shared settings without that paper.
				pageSettings = (ReportSettings) settings.clone();
				if (paperSetting != null) {
					pageSettings.setPaperSetting(paperSetting);
				}
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			// With 25 rows at 10 a page, page 2 covers rows 20 to 25, the end capped at rowCount.
			FT rows = new FT(i * countPerPage, Math.min((i + 1) * countPerPage, rowCount));
			pages[i] = new ReportPage(result, pageCount, 0, i, pageSettings);
			pages[i].addClippedPage(new ClippedECPage(result, result, 1, pageSettings.getPaperSetting(),
					new FT[]{rows}, new FT[]{new FT(0, result.getColumnCount())}, 0, i));
			pages[i].setCurrentPageNumber(i + settings.getFirstPageNumber());
			pages[i].setTotalPages(pageCount);
		}
		return new ArrayPageSet(pages, false);
	}
}
