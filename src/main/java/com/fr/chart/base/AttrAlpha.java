/*
 * Holds one series opacity value as a condition attribute and carries it through an AttrAlpha
 * element wrapping an Attr element in XML, the same shape readXML reads back, and through a single
 * alpha key in JSON.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 透明度属性, 1为不透明
 */
public class AttrAlpha extends DataSeriesCondition {
	private static final long serialVersionUID = -1830291727227493917L;
	public static final String XML_TAG = "AttrAlpha";

	/**
	 * Starts fully opaque; the constructor and setter store whatever float they are given.
	 */
	private float alpha = 1.0f;

	public AttrAlpha() {
	}

	public AttrAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			// A missing alpha attribute falls back to 1.0, the same as the field default, so an
			// omitted value reads back as opaque.
			this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("alpha", alpha).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof AttrAlpha && ((AttrAlpha) ob).alpha == this.alpha;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("alpha", alpha);
		return jo;
	}
}
