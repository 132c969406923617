/*
 * A title and a numeric value for a map area, with a JSON form that uses the keys title and value.
 */
package com.fr.chart.chartdata;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 地图区域上的一个标题与值.
 */
public class MapTitleValue implements Serializable {
	private static final long serialVersionUID = -1268401742806285147L;

	private String title;
	private double value;

	public MapTitleValue() {
	}

	public MapTitleValue(String title, double value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public JSONObject toJSONObject() throws JSONException {
		// The JSON is built from the current field values, so later setter calls do not change an
		// object already returned.
		JSONObject jo = new JSONObject();
		jo.put("title", title);
		jo.put("value", value);
		return jo;
	}
}
