/*
 * Carries a series fill color and a separate line color, and either may be null. XML stores each
 * non-null color as an ARGB integer attribute on one Attr element inside AttrColor, and JSON
 * stores each as a CSS color string. Null colors are left out of both, and reading turns a missing
 * attribute into null, so a null survives a round trip.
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
 * 系列颜色: 填充色与线色
 */
public class AttrColor extends DataSeriesCondition {
	private static final long serialVersionUID = 3391402618406580766L;
	public static final String XML_TAG = "AttrColor";

	/**
	 * Both colors start null, which the XML and JSON writers treat as absent.
	 */
	private Color seriesColor;
	private Color lineColor;

	public AttrColor() {
	}

	public AttrColor(Color seriesColor) {
		this.seriesColor = seriesColor;
	}

	public Color getSeriesColor() {
		return seriesColor;
	}

	public void setSeriesColor(Color seriesColor) {
		this.seriesColor = seriesColor;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.seriesColor = reader.getAttrAsColor("seriesColor", null);
			this.lineColor = reader.getAttrAsColor("lineColor", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Attr is opened even when both colors are null, so an empty Attr element is still written
		// and reads back as two nulls.
		writer.startTAG("Attr");
		if (seriesColor != null) {
			writer.attr("seriesColor", seriesColor.getRGB());
		}
		if (lineColor != null) {
			writer.attr("lineColor", lineColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	/**
	 * Two instances are equal only when both the fill and the line colors match.
	 */
	public boolean equals(Object ob) {
		return ob instanceof AttrColor && ComparatorUtils.equals(((AttrColor) ob).seriesColor, seriesColor)
				&& ComparatorUtils.equals(((AttrColor) ob).lineColor, lineColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if (seriesColor != null) {
			jo.put("seriesColor", StableUtils.javaColorToCSSColor(seriesColor));
		}
		if (lineColor != null) {
			jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
		}
		return jo;
	}
}
