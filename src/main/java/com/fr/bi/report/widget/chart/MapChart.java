package com.fr.bi.report.widget.chart;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.target.BISumaryTarget;

/**
 * A map coloured by one target: the category dimension gives the names of the areas.
 */
public class MapChart extends TiaoOneTargetChart {

	/**
	 * Every target is drawn as a map, whatever its own type.
	 */
	protected int getChartType(BISumaryTarget target) {
		return BIConstant.CHART.MAP;
	}
}
