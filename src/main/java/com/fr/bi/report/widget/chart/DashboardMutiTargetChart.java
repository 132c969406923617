package com.fr.bi.report.widget.chart;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.widget.chart.style.DashBoardStyle;
import com.fr.json.JSONObject;

/**
 * Meters of several targets, one for each group of the category dimension.
 */
public class DashboardMutiTargetChart extends TiaoMutiTargetChart {

	/**
	 * Used by getChartType(target), so every target is drawn as a meter.
	 */
	protected int getChartType() {
		return BIConstant.CHART.DASHBOARD;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		// Runs before the style below, so DashBoardStyle replaces the ChartStyle set by the base
		// parse.
		super.parseJSON(jo);
		if (jo.has("style")) {
			this.style = new DashBoardStyle();
			this.style.parseJSON(jo.getJSONObject("style"));
		}
	}
}
