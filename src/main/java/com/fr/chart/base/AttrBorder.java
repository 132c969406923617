/*
 * Describes a series border by an integer style, a color and a round-corner flag. All three are
 * carried through XML and JSON and compared in equals.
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
 * 边框: 线型, 颜色, 是否圆角
 */
public class AttrBorder extends DataSeriesCondition {
	private static final long serialVersionUID = -3580532356934327440L;
	public static final String XML_TAG = "AttrBorder";

	/**
	 * Style 0 and black are the defaults for a new instance; the constructor and setters store the
	 * style number as given.
	 */
	private int borderStyle = 0;
	private Color borderColor = Color.black;
	private boolean isRoundBorder = false;

	public AttrBorder() {
	}

	public AttrBorder(Color borderColor, int borderStyle) {
		this.borderColor = borderColor;
		this.borderStyle = borderStyle;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isRoundBorder() {
		return isRoundBorder;
	}

	public void setRoundBorder(boolean isRoundBorder) {
		this.isRoundBorder = isRoundBorder;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		// Takes the values from either an AttrBorder or an Attr child, because && binds tighter
		// than || here; both forms read the same three attributes.
		if (reader.isChildNode() && "AttrBorder".equals(reader.getTagName()) || reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.borderStyle = reader.getAttrAsInt("borderStyle", 0);
			// A missing borderColor attribute yields null rather than the black default, and
			// writeXML then leaves the color out, so such a border stays colorless across later
			// round trips.
			this.borderColor = reader.getAttrAsColor("borderColor", null);
			this.isRoundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("isRoundBorder", isRoundBorder).attr("borderStyle", borderStyle);
		if (borderColor != null) {
			// The color is written as its packed ARGB int from getRGB, while the JSON form uses a
			// CSS color string instead.
			writer.attr("borderColor", borderColor.getRGB());
		}
		// The first end closes Attr and the second closes AttrBorder, so the nesting matches what
		// readXML expects.
		writer.end();
		writer.end();
	}

	public boolean equals(Object ob) {
		return ob instanceof AttrBorder && ((AttrBorder) ob).borderStyle == borderStyle
				&& ((AttrBorder) ob).isRoundBorder == isRoundBorder
				&& ComparatorUtils.equals(((AttrBorder) ob).borderColor, borderColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("borderStyle", borderStyle);
		jo.put("isRoundBorder", isRoundBorder);
		if (borderColor != null) {
			jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
		}
		return jo;
	}
}
