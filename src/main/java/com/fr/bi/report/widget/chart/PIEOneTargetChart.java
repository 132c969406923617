package com.fr.bi.report.widget.chart;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.TopDefinition;

/**
 * A pie of one target: a slice for each group of the category dimension.
 */
public class PIEOneTargetChart extends TiaoOneTargetChart {

	protected int getChartType() {
		return BIConstant.CHART.PIE;
	}

	protected int getChartType(BISumaryTarget target) {
		return getChartType();
	}

	/**
	 * With no targets, the definition falls back to the bars' category definition.
	 */
	protected TopDefinition createDefinition(String category, BISumaryTarget[] targets, String targetSwitchable) {
		if (targets.length == 0) {
			return super.createDefinition(category, targets, targetSwitchable);
		}
		// Only the first target is charted. An override of crateChartOneValueDefinition must
		// return a OneValueCDDefinition, or this cast throws.
		OneValueCDDefinition definition = (OneValueCDDefinition) crateChartOneValueDefinition(targets[0], targetSwitchable);
		// The category groups are the series, so each group gets one slice.
		definition.setSeriesColumnName(category);
		return definition;
	}

	/**
	 * The definition of the value of the target.
	 */
	protected TopDefinition crateChartOneValueDefinition(BISumaryTarget target, String targetSwitchable) {
		OneValueCDDefinition definition = new OneValueCDDefinition();
		definition.setValueColumnName(target.getName());
		return definition;
	}
}
