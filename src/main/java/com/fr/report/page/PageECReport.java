/*
 * Marker combining paged, result element-case and page element-case report contracts.
 */
package com.fr.report.page;

import com.fr.report.ResultECReport;
import com.fr.report.elementcase.PageElementCase;

public interface PageECReport extends PageReport, ResultECReport, PageElementCase {
}
