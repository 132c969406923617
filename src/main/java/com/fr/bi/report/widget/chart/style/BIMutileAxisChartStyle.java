package com.fr.bi.report.widget.chart.style;

import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONObject;

/**
 * The look of a chart with a value axis on each side: besides the legend, whether the labels of
 * the second axis show ("show_second_axis").
 */
public class BIMutileAxisChartStyle extends ChartStyle {

	/**
	 * Labels of the second axis show unless the style turns them off.
	 */
	private boolean showSecondAxis = true;

	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if (jo.has("show_second_axis")) {
			showSecondAxis = jo.getBoolean("show_second_axis");
		}
	}

	public void dealWithStyle(Plot plot) {
		super.dealWithStyle(plot);
		// A plot without a second axis is left as it is.
		if (plot.getSecondAxis() != null) {
			plot.getSecondAxis().setShowAxisLabel(showSecondAxis);
		}
	}
}
