/*
 * Finds the cell-based part of a report page, which is the only part the exporters can handle.
 */
package com.fr.io.core;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPage;
import com.fr.page.ReportPage;

/**
 * 导出用的工具方法.
 */
public class ExporterUtils {

	private ExporterUtils() {
	}

	/**
	 * 页面中由单元格组成的那一块, 导出器只能导出它; 没有时返回null.
	 *
	 * @param page 页面
	 * @return 单元格页面块
	 */
	public static ClippedECPage support(ReportPage page) {
		// A null page and a page with no ClippedECPage both give null; otherwise the first
		// ClippedECPage in getPages() order is returned.
		if (page == null) {
			return null;
		}
		ClippedPage[] pages = page.getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] instanceof ClippedECPage) {
				return (ClippedECPage) pages[i];
			}
		}
		return null;
	}
}
