package com.fr.bi.report.widget.chart;

import com.fr.bi.data.BIConstant;

/**
 * A pie of several targets: a slice for each target, summed over the category dimension.
 */
public class PIEMutiTargetChart extends TiaoMutiTargetChart {

	/**
	 * getChartType(target) returns this for each target.
	 */
	protected int getChartType() {
		return BIConstant.CHART.PIE;
	}
}
