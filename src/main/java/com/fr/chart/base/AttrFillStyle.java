/*
 * Holds the optional start and end colors of a chart color scheme. XML stores them as ARGB integer
 * attributes of one Attr element, and JSON stores them as CSS color strings. A null color is
 * treated as absent in both directions.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 图表配色: 无起始色用默认配色, 只有起始色按饱和度渐变, 两者都有按两色渐变.
 */
public class AttrFillStyle extends DataSeriesCondition {
	private static final long serialVersionUID = -8117327567313394547L;
	public static final String XML_TAG = "AttrFillStyle";

	private Color startColor;
	private Color endColor;

	public AttrFillStyle() {
	}

	public AttrFillStyle(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public Color getStartColor() {
		return startColor;
	}

	public void setStartColor(Color startColor) {
		this.startColor = startColor;
	}

	public Color getEndColor() {
		return endColor;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			// Missing attributes read as null, so an instance with only a start color writes and
			// reads back with the start color set and the end color null, and stays in the same
			// scheme case.
			this.startColor = reader.getAttrAsColor("startColor", null);
			this.endColor = reader.getAttrAsColor("endColor", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Attr is always opened, so an all-null instance writes an empty Attr element that reads
		// back as two nulls.
		writer.startTAG("Attr");
		if (startColor != null) {
			writer.attr("startColor", startColor.getRGB());
		}
		if (endColor != null) {
			writer.attr("endColor", endColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	/**
	 * Both colors are compared in order, so swapping start and end makes two instances unequal.
	 */
	public boolean equals(Object ob) {
		return ob instanceof AttrFillStyle && ComparatorUtils.equals(((AttrFillStyle) ob).startColor, startColor)
				&& ComparatorUtils.equals(((AttrFillStyle) ob).endColor, endColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (startColor != null) {
			jo.put("startColor", StableUtils.javaColorToCSSColor(startColor));
		}
		if (endColor != null) {
			jo.put("endColor", StableUtils.javaColorToCSSColor(endColor));
		}
		return jo;
	}
}
