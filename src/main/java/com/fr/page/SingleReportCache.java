/*
 * One-entry cache shared across print calls: the last downloaded page and its index, -1 when
 * empty, plus the page whose report settings later pages borrow.
 */
package com.fr.page;

public class SingleReportCache {

	private ReportPage oldReportPage;
	
	private int oldIndex = -1;
	
	private ReportPage firstRSSPage = null; 
	
	public ReportPage getFirstRSSPage() {
		return firstRSSPage;
	}

	public void setFirstRSSPage(ReportPage firstRSSPage) {
		this.firstRSSPage = firstRSSPage;
	}

	public ReportPage getOldReportPage() {
		return oldReportPage;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public void setOldReportPage(ReportPage oldReportPage, int oldIndex) {
		this.oldReportPage = oldReportPage;
		this.oldIndex = oldIndex;
	}
	
	/**
	 * Keeps firstRSSPage, so borrowed settings survive the reset.
	 */
	public void clearReportPageCache() {
		this.oldReportPage = null;
		this.oldIndex = -1;
	}
}
