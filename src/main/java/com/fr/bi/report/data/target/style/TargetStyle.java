package com.fr.bi.report.data.target.style;

import com.fr.base.Style;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.base.background.ColorBackground;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Colours the value cells of a target by their value. JSON: {"conditions": [{"min": n, "max": n,
 * "color": "#rrggbb"}]}; a missing bound is open, min is included and max is not. The first
 * condition the value meets gives the background.
 */
public class TargetStyle implements ParseJSON {

	private List conditions = new ArrayList();

	public void parseJSON(JSONObject jo) throws Exception {
		// The previous conditions are dropped even when "conditions" is absent.
		conditions = new ArrayList();
		if (jo.has("conditions")) {
			JSONArray ja = jo.getJSONArray("conditions");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject c = ja.getJSONObject(i);
				double min = c.has("min") ? c.getDouble("min") : Double.NEGATIVE_INFINITY;
				double max = c.has("max") ? c.getDouble("max") : Double.POSITIVE_INFINITY;
				// Color.decode throws NumberFormatException on a string it cannot read, which ends
				// the parse.
				conditions.add(new Condition(min, max, Color.decode(c.getString("color"))));
			}
		}
	}

	/**
	 * Sets the background of a cell whose value is a number that a condition takes.
	 */
	public void changeCellStyle(CBCell cell) {
		Object value = cell.getValue();
		// Values that are not numbers, null included, leave the style unchanged.
		if (!(value instanceof Number)) {
			return;
		}
		double d = ((Number) value).doubleValue();
		for (int i = 0; i < conditions.size(); i++) {
			Condition c = (Condition) conditions.get(i);
			// For example, with the conditions [0, 10) and [10, 20), the value 10 takes the
			// second. NaN meets no condition.
			if (d >= c.min && d < c.max) {
				// A cell without a style starts from the default style.
				Style style = cell.getStyle() == null ? Style.getInstance() : cell.getStyle();
				cell.setStyle(style.deriveBackground(ColorBackground.getInstance(c.color)));
				return;
			}
		}
	}

	private static class Condition {
		private double min;
		private double max;
		private Color color;

		private Condition(double min, double max, Color color) {
			this.min = min;
			this.max = max;
			this.color = color;
		}
	}
}
