package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.BIMutileAxisChartStyle;
import com.fr.json.JSONObject;

/**
 * Targets by category on a value axis of each side: "left_target" and "right_target" name them,
 * and each is drawn with the chart type its settings give ("style_of_chart").
 */
public class AxesMutiTargetChart extends TiaoMutiTargetChart {

	/**
	 * The base parse runs first, so this style replaces the plain ChartStyle it may have set.
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		java.util.List names = new java.util.ArrayList();
		// Left names come before right names, which is the order the targets are drawn in.
		addNames(jo, "left_target", names);
		addNames(jo, "right_target", names);
		// With neither key, the names read from "target" stay.
		if (!names.isEmpty()) {
			targetNames = (String[]) names.toArray(new String[names.size()]);
		}
		if (jo.has("style")) {
			this.style = new BIMutileAxisChartStyle();
			this.style.parseJSON(jo.getJSONObject("style"));
		}
	}

	/**
	 * A list adds each of its entries. Any other value adds one name, its string.
	 */
	private static void addNames(JSONObject jo, String key, java.util.List names) throws Exception {
		if (!jo.has(key)) {
			return;
		}
		Object o = jo.get(key);
		if (o instanceof com.fr.json.JSONArray) {
			com.fr.json.JSONArray ja = (com.fr.json.JSONArray) o;
			for (int i = 0; i < ja.length(); i++) {
				names.add(ja.getString(i));
			}
		} else {
			names.add(o.toString());
		}
	}

	/**
	 * Each target is drawn with its own chart type. Only a missing target falls back to the
	 * chart's type.
	 */
	protected int getChartType(BISumaryTarget target) {
		return target == null ? getChartType() : target.getChartType();
	}
}
