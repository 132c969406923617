/*
 * Subclasses the multi-target bar chart and changes only the chart type code, to 6.
 */
package com.fr.bi.report.widget.chart;

public class AccumulatedTiaoMutiTargetChart extends TiaoMutiTargetChart{

	@Override
	protected int getChartType() {
		return 6;
	}

}
