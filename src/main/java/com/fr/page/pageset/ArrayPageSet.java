package com.fr.page.pageset;

import com.fr.page.ReportPage;

import java.awt.print.Printable;

/**
 * 以数组保存全部页的页集合.
 */
public class ArrayPageSet implements PageSet {

	private ReportPage[] pages;
	/**
	 * When true, release drops the pages; a set built over pages that others still show keeps
	 * them.
	 */
	private boolean releasable;

	public ArrayPageSet(ReportPage[] pages, boolean releasable) {
		// A null array becomes an empty one, so size is 0 and every getPage returns null.
		this.pages = pages == null ? new ReportPage[0] : pages;
		this.releasable = releasable;
	}

	public ReportPage getPage(int index) {
		if (index < 0 || index >= pages.length) {
			return null;
		}
		return pages[index];
	}

	public int size() {
		return pages.length;
	}

	public boolean isSizePredictable() {
		return true;
	}

	public PageSet traverse4Export() {
		return this;
	}

	public void release() {
		if (releasable) {
			// The caller's array is never touched; releasing swaps in a new empty array, after
			// which size is 0.
			pages = new ReportPage[0];
		}
	}

	public Printable getPrintable(int pageIndex) {
		return getPage(pageIndex);
	}
}
