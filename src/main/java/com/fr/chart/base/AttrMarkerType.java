/*
 * Keeps the marker shape of a series as a string naming one of Marker's types, and round-trips it
 * through an Attr element in XML and a single JSON key.
 */
package com.fr.chart.base;

import com.fr.chart.chartglyph.Marker;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列标记点类型, 取值为 Marker 里的类型名.
 */
public class AttrMarkerType extends DataSeriesCondition {
	private static final long serialVersionUID = -1744312387493785212L;
	public static final String XML_TAG = "AttrMarkerType";

	/**
	 * Starts as the round filled marker; the constructor and setter store any string without
	 * checking it against Marker.
	 */
	private String markerType = Marker.RoundFilledMarker;

	public AttrMarkerType() {
	}

	public AttrMarkerType(String markerType) {
		this.markerType = markerType;
	}

	public String getMarkerType() {
		return markerType;
	}

	public void setMarkerType(String markerType) {
		this.markerType = markerType;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			// An absent attribute reads as the round filled marker, the same as the field default.
			this.markerType = reader.getAttrAsString("markerType", Marker.RoundFilledMarker);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("markerType", markerType).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		// Markers compare by their type string alone.
		return ob instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType) ob).markerType, markerType);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("markerType", markerType);
		return jo;
	}
}
