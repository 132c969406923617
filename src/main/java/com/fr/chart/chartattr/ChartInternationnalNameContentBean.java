/*
 * Holds a chart-type name and its index, set only in the constructor since there are no setters,
 * and turns them into a JSON object with the keys name and content.
 */
package com.fr.chart.chartattr;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 图表类型的名字(国际化的键或文字)与它在图表类型列表中的序号.
 */
public class ChartInternationnalNameContentBean {

	private String name;
	private int content;

	public ChartInternationnalNameContentBean(String name, int content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public int getContent() {
		return content;
	}

	/**
	 * 给浏览器的图表类型: 名字与序号
	 */
	public JSONObject createJSON() throws JSONException {
		// JSONObject.put returns the same object, so the chain builds a single object.
		return new JSONObject().put("name", name).put("content", content);
	}
}
