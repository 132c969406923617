package com.fr.bi.report.poly;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.poly.AnalyChartBlock;

/**
 * The result block of a BI chart widget: an analysis chart block, told apart so that the BI
 * pages can find the chart blocks of the widgets.
 */
public class BIPolyAnalyChartBlock extends AnalyChartBlock implements BIAnalyPolyBlock {

	public BIPolyAnalyChartBlock(ChartPainter chartPainter) {
		// The painter goes straight to the analysis chart block. This class adds only the marker
		// interface.
		super(chartPainter);
	}
}
