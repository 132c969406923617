package com.fr.bi.report.widget.chart.style;

import com.fr.chart.chartattr.Plot;

/**
 * The look of a meter: one value has no series to tell apart, so the legend never shows.
 */
public class DashBoardStyle extends ChartStyle {

	public void dealWithStyle(Plot plot) {
		// The base style runs first, so its position is kept while "show_legend" is overridden.
		super.dealWithStyle(plot);
		if (plot.getLegend() != null) {
			plot.getLegend().setLegendVisible(false);
		}
	}
}
