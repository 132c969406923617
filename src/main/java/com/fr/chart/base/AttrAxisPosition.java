/*
 * Records which axis a series is drawn against as a string condition attribute. XML writes it as
 * an AttrAxisPosition element holding one Attr element, and readXML reads it back from that same
 * child. The JSON form carries the same string.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列所在的坐标轴, "LEFT" 或 "RIGHT"
 */
public class AttrAxisPosition extends DataSeriesCondition {
	private static final long serialVersionUID = 4620163385419394417L;
	public static final String XML_TAG = "AttrAxisPosition";

	/**
	 * Starts on the left axis; the constructor and setter store any string as given, including
	 * values other than the two axis constants.
	 */
	private String axisPosition = ChartConstants.AXIS_LEFT;

	public AttrAxisPosition() {
	}

	public AttrAxisPosition(String axisPosition) {
		this.axisPosition = axisPosition;
	}

	public String getAxisPosition() {
		return axisPosition;
	}

	public void setAxisPosition(String axisPosition) {
		this.axisPosition = axisPosition;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			// An absent attribute reads as the left axis, so a file without it gives the same
			// state as a freshly built instance.
			this.axisPosition = reader.getAttrAsString("axisPosition", ChartConstants.AXIS_LEFT);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("axisPosition", axisPosition).end();
		writer.end();
	}

	public boolean equals(Object ob) {
		// Equality depends on the position string alone.
		return ob instanceof AttrAxisPosition && ComparatorUtils.equals(((AttrAxisPosition) ob).axisPosition, this.axisPosition);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("axisPosition", axisPosition);
		return jo;
	}
}
