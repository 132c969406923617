/*
 * Stores one integer line style for a series as a condition attribute. XML writes it as an Attr
 * element with a lineStyle attribute inside AttrLineStyle, and JSON exports it under the same key.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列线型
 */
public class AttrLineStyle extends DataSeriesCondition {
	private static final long serialVersionUID = 5250409271346946016L;
	public static final String XML_TAG = "AttrLineStyle";

	/**
	 * The default style is 1, the same value readXML uses when the attribute is absent, so a new
	 * instance and a read with no attribute agree.
	 */
	private int lineStyle = 1;

	public AttrLineStyle() {
	}

	public AttrLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.lineStyle = reader.getAttrAsInt("lineStyle", 1);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("lineStyle", lineStyle).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		// Equality depends on the style number alone.
		return ob instanceof AttrLineStyle && ((AttrLineStyle) ob).lineStyle == lineStyle;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("lineStyle", lineStyle);
		return jo;
	}
}
