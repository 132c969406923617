/*
 * Reports chart type code 6 for every target, whatever target is passed in.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;

public class AccumulatedTiaoOneTargetChart extends TiaoOneTargetChart{

	@Override
	protected int getChartType(BISumaryTarget target) {
		return 6;
	}

}
