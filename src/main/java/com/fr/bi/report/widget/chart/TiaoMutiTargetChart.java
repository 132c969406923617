package com.fr.bi.report.widget.chart;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;

/**
 * A horizontal bar chart of several targets by the category dimension.
 */
public class TiaoMutiTargetChart extends TiaoOneTargetChart {

	/**
	 * The BI chart type (BIConstant.CHART) all the targets are drawn with.
	 */
	protected int getChartType() {
		return BIConstant.CHART.TIAO;
	}

	protected int getChartType(BISumaryTarget target) {
		return getChartType();
	}

	/**
	 * Several names, or a single name that matches no target, take every named target in order of
	 * the names.
	 */
	protected BISumaryTarget[] chartTargets(BISumaryTarget[] targets) {
		BISumaryTarget[] used = super.chartTargets(targets);
		// Only one name that matches keeps the single target the base class picked.
		return targetNames.length != 1 || used.length == 0 ? pickAll(targets) : used;
	}

	/**
	 * Follows the order of targetNames and takes the first target for each name. Unknown names are
	 * dropped and a repeated name repeats its target. Example: names ["b","a"] with targets
	 * [a,b,c] give [b,a].
	 */
	private BISumaryTarget[] pickAll(BISumaryTarget[] targets) {
		java.util.List list = new java.util.ArrayList();
		for (int i = 0; i < targetNames.length; i++) {
			for (int j = 0; j < targets.length; j++) {
				if (targets[j] != null && targetNames[i].equals(targets[j].getName())) {
					list.add(targets[j]);
					break;
				}
			}
		}
		// With no names, every target is used.
		return targetNames.length == 0 ? targets : (BISumaryTarget[]) list.toArray(new BISumaryTarget[list.size()]);
	}

	/**
	 * Several targets are told apart by series, so only the category dimension is used.
	 */
	protected BIDimension[] chartDimensions(BIDimension[] dimensions) {
		BIDimension[] used = super.chartDimensions(dimensions);
		// Any series dimension is dropped. Example: [region, year] becomes [region].
		return used.length > 1 ? new BIDimension[]{used[0]} : used;
	}
}
