/*
 * Base page generator for one report. On first request it gets the printable paper width and
 * height and rejects either being zero or less. It then lets the subclass lay out pages from that
 * size and build them, and the pages are numbered and collected by addReportPage2List. Later calls
 * reuse the same list.
 */
package com.fr.page;

import com.fr.page.stable.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

public abstract class PG {
	protected PaperSetting paperSetting;

	protected ReportSettings reportSettings;

	protected List reportPageList = null;
	protected int pageCount = 0;


	public PG(Report report, PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
		this.reportSettings = ReportUtils.getReportSettings(report);
	}

	public ReportPage[] getReportPages() {
		// Pages are built only once. A second call returns the same pages in a new array.
		if (reportPageList == null) {
			reportPageList = new ArrayList();
			dealWithPageInfor();

			generatePages();
		}

		return (ReportPage[]) reportPageList.toArray(new ReportPage[reportPageList.size()]);


	}

	protected void dealWithPageInfor() {

		UNIT[] widthAndHeight = ReportHelper.getPaperPaintWidthAndHeight(paperSetting, reportSettings);

		UNIT paperPaintWidth = widthAndHeight[0];
		UNIT paperPaintHeight = widthAndHeight[1];

		// Zero counts as invalid as well.
		if((paperPaintWidth.less_than_or_equal_zero())||(paperPaintHeight.less_than_or_equal_zero())){
			throw new RuntimeException("paperPaintWidth/paperPaintHeight is less than 0");
		}

		dealWithPageInforByPaperSize(paperPaintHeight,paperPaintWidth);

	}

	protected abstract void dealWithPageInforByPaperSize(UNIT paperPaintHeight, UNIT paperPaintWidth);

	protected abstract void generatePages();


	/**
	 * The page number is offset by the first page number. For index 2 with a first page number of
	 * 1, the page is numbered 3. The total is the pageCount at the time of the call, so subclasses
	 * must set pageCount before adding pages.
	 */
	protected void addReportPage2List(ReportPage reportPage, int currentReportPageNumber) {
		int cpn = currentReportPageNumber + reportSettings.getFirstPageNumber();

		int tpn = pageCount;

		reportPage.setCurrentPageNumber(cpn);

		reportPage.setTotalPages(tpn);

		reportPageList.add(reportPage);
	}


}
