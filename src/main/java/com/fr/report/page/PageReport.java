/*
 * Marker grouping paged reports under the result report type, adding no members.
 */
package com.fr.report.page;

import com.fr.report.ResultReport;

public interface PageReport extends ResultReport {
}
