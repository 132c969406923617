package com.fr.bi.report.widget.chart.style;

import com.fr.bi.data.BIConstant;
import com.fr.chart.chartattr.Legend;
import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import javax.swing.SwingConstants;

/**
 * The look of a BI chart that the user sets: where the legend goes ("legend":
 * BIConstant.CHARTSTYLE.SERICEPOSITION_DOWN or _RIGHT) and whether it shows ("show_legend").
 */
public class ChartStyle implements ParseJSON {

	/**
	 * The legend goes at the bottom and is shown unless the style says otherwise.
	 */
	protected int legendPosition = BIConstant.CHARTSTYLE.SERICEPOSITION_DOWN;
	protected boolean showLegend = true;

	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("legend")) {
			legendPosition = jo.getInt("legend");
		}
		if (jo.has("show_legend")) {
			showLegend = jo.getBoolean("show_legend");
		}
	}

	public void dealWithStyle(Plot plot) {
		Legend legend = plot.getLegend();
		if (legend != null) {
			// Any value other than SERICEPOSITION_RIGHT puts the legend at the bottom.
			legend.setPosition(legendPosition == BIConstant.CHARTSTYLE.SERICEPOSITION_RIGHT ? SwingConstants.RIGHT : SwingConstants.BOTTOM);
			legend.setLegendVisible(showLegend);
		}
	}
}
