package com.fr.report.stable;

/**
 * Supplies the ReportSettings that page attributes are read from.
 */
public interface PageAttributeGetter {

	public ReportSettings  getReportSettings();
}
