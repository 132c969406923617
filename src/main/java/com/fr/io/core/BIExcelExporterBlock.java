package com.fr.io.core;

import com.fr.io.BIChartElementCase;
import com.fr.report.ResultReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.stable.Block;

/**
 * One sheet-sized tile of the first block of a BI (poly) result report. A chart block is exported
 * as a one-cell element case holding the chart.
 */
public class BIExcelExporterBlock extends ExcelExporterReport {

	public BIExcelExporterBlock(ResultReport report, int startColumn, int startRow, int columnCount, int rowCount) {
		// Cells come from the first block, while book, settings, header and footer come from the
		// whole report.
		super(firstBlock(report), report, startColumn, startRow, columnCount, rowCount);
	}

	private static ElementCase firstBlock(ResultReport report) {
		// Only block 0 is used. The report must be an AbstractPolyReport, or the cast throws.
		Block block = ((AbstractPolyReport) report).getBlock(0);
		if (block instanceof ResultChartBlock) {
			return new BIChartElementCase((ResultChartBlock) block);
		}
		// Any block other than a chart must be an ElementCase, or the cast throws.
		return (ElementCase) block;
	}
}
