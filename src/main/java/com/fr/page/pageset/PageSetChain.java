/*
 * Joins the page sets of several sheets end to end so that one page index runs across all of them.
 * getPage walks the sets in array order, subtracting each set's size until the index falls inside
 * one, and size sums the sizes. Null entries are skipped by every walk except getChainPageInfo,
 * where they still get an entry and add no pages. When page numbers are cumulated, the constructor
 * rewrites the pages' numbers and totals once, through the sets' own getPage.
 */
package com.fr.page.pageset;

import com.fr.cache.list.IntList;
import com.fr.page.ReportPage;

import java.awt.print.Printable;

/**
 * 多个sheet的页集合首尾相接组成的页集合.
 * With cumulatePageNumber, page numbers run on across the sheets: a page's number is offset by the
 * pages of the sheets before it and every page counts the pages of the whole chain.
 */
public class PageSetChain implements PageSet {

	private PageSet[] pageSets;

	public PageSetChain(PageSet[] pageSets, boolean cumulatePageNumber) {
		this.pageSets = pageSets == null ? new PageSet[0] : pageSets;
		if (cumulatePageNumber) {
			cumulatePageNumbers();
		}
	}

	/**
	 * Shifts each page's number by the count of pages in the sets before it, and sets every page's
	 * total to the size of the whole chain. For sets of 3 and 2 pages, a second-set page numbered
	 * 1 becomes 4 (1 + 3), and all five pages show 5 as the total.
	 */
	private void cumulatePageNumbers() {
		int total = size();
		int offset = 0;
		for (int i = 0; i < pageSets.length; i++) {
			if (pageSets[i] == null) {
				continue;
			}
			int count = pageSets[i].size();
			for (int j = 0; j < count; j++) {
				ReportPage page = pageSets[i].getPage(j);
				if (page != null) {
					page.setCurrentPageNumber(page.getCurrentPageNumber() + offset);
					page.setTotalPages(total);
				}
			}
			// The offset grows by the set's full size even when some of its pages are null, so the
			// pages of later sets keep their place.
			offset += count;
		}
	}

	/**
	 * 各sheet第一页在整个链中的序号(从0开始)
	 */
	public IntList getChainPageInfo() {
		// For sets of 3, null and 2 pages this gives [0, 3, 3]: there is one entry per array slot,
		// and a null slot adds no pages.
		IntList info = new IntList();
		int first = 0;
		for (int i = 0; i < pageSets.length; i++) {
			info.add(first);
			first += pageSets[i] == null ? 0 : pageSets[i].size();
		}
		return info;
	}

	/**
	 * 链中页集合的个数
	 */
	public int getChainInfosLength() {
		return pageSets.length;
	}

	/**
	 * 第reportIndex个sheet的页集合
	 */
	public PageSet getReportPageSet(int reportIndex) {
		if (reportIndex < 0 || reportIndex >= pageSets.length) {
			return null;
		}
		return pageSets[reportIndex];
	}

	public ReportPage getPage(int index) {
		if (index < 0) {
			return null;
		}
		// The index is reduced by each set's size until it falls inside one. For example, index 4
		// over sets of 3 and 2 pages becomes 1 in the second set; an index past the last set gives
		// null.
		for (int i = 0; i < pageSets.length; i++) {
			if (pageSets[i] == null) {
				continue;
			}
			int count = pageSets[i].size();
			if (index < count) {
				return pageSets[i].getPage(index);
			}
			index -= count;
		}
		return null;
	}

	public int size() {
		int size = 0;
		for (int i = 0; i < pageSets.length; i++) {
			if (pageSets[i] != null) {
				size += pageSets[i].size();
			}
		}
		return size;
	}

	/**
	 * The chain's page count is known only when the count of every non-null set is known.
	 */
	public boolean isSizePredictable() {
		for (int i = 0; i < pageSets.length; i++) {
			if (pageSets[i] != null && !pageSets[i].isSizePredictable()) {
				return false;
			}
		}
		return true;
	}

	public PageSet traverse4Export() {
		return this;
	}

	public void release() {
		for (int i = 0; i < pageSets.length; i++) {
			if (pageSets[i] != null) {
				pageSets[i].release();
			}
		}
	}

	public Printable getPrintable(int pageIndex) {
		return getPage(pageIndex);
	}
}
