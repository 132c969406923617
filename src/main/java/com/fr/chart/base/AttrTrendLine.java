/*
 * Collects any number of trend lines for one series in insertion order. Each ConditionTrendLine
 * child met while reading is appended, and writing emits the lines in list order inside one
 * AttrTrendLine element, so order survives a round trip. JSON puts them in a trendLines array.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列的趋势线, 一个系列可以有多条.
 */
public class AttrTrendLine extends DataSeriesCondition {
	private static final long serialVersionUID = 7465426186412440478L;
	public static final String XML_TAG = "AttrTrendLine";

	/**
	 * Holds ConditionTrendLine objects only; get, writeXML, clone and toJSONObject all cast each
	 * element to that type.
	 */
	private List lineList = new ArrayList();

	public AttrTrendLine() {
	}

	public void add(ConditionTrendLine line) {
		lineList.add(line);
	}

	public int size() {
		return lineList.size();
	}

	public ConditionTrendLine get(int index) {
		return (ConditionTrendLine) lineList.get(index);
	}

	public void clear() {
		lineList.clear();
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && ConditionTrendLine.XML_TAG.equals(reader.getTagName())) {
			// Reading appends without clearing, so reading into an instance that already holds
			// lines keeps the old lines ahead of the new ones.
			lineList.add(reader.readXMLObject(new ConditionTrendLine()));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < lineList.size(); i++) {
			get(i).writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		AttrTrendLine cloned = (AttrTrendLine) super.clone();
		// A fresh list holding a clone of each line is built, so adding to or editing the copy's
		// lines leaves this instance's lines unchanged.
		cloned.lineList = new ArrayList();
		for (int i = 0; i < lineList.size(); i++) {
			cloned.lineList.add(get(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof AttrTrendLine && ComparatorUtils.equals(((AttrTrendLine) ob).lineList, lineList);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		for (int i = 0; i < lineList.size(); i++) {
			ja.put(get(i).toJSONObject());
		}
		jo.put("trendLines", ja);
		return jo;
	}
}
