/*
 * Fills a shape with one colour, written to JSON as CSS hex and to XML as an integer RGB. A null
 * colour paints nothing and is left out of both outputs. readXML sets the colour to null when the
 * attribute is missing.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A background of one colour. In XML: a ColorBackground element whose color attribute is the RGB
 * value.
 */
public class ColorBackground extends Background {
	private Color color;

	public ColorBackground() {
		this(Color.WHITE);
	}

	protected ColorBackground(Color color) {
		this.color = color;
	}

	/**
	 * Each call makes a new object; this form gives white.
	 */
	public static ColorBackground getInstance() {
		return new ColorBackground();
	}

	public static ColorBackground getInstance(Color color) {
		return new ColorBackground(color);
	}

	public Color getColor() {
		return color;
	}

	public void paint(Graphics g, Shape shape) {
		if (color == null || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		// The previous paint is restored, so later drawing on the same Graphics is not tinted.
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(color);
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("background", "ColorBackground");
		if (color != null) {
			jo.put("color", BackgroundUtils.toCSSColor(color));
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		// Only a ColorBackground child element is read; any other tag leaves the colour as it was.
		if (reader.isChildNode() && "ColorBackground".equals(reader.getTagName())) {
			this.color = reader.getAttrAsColor("color", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ColorBackground");
		if (color != null) {
			// getRGB keeps the alpha byte, so XML keeps transparency, while the JSON colour from
			// toCSSColor drops it.
			writer.attr("color", color.getRGB());
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof ColorBackground && ComparatorUtils.equals(((ColorBackground) obj).color, color);
	}

	public int hashCode() {
		return color == null ? 0 : color.hashCode();
	}

	public String toString() {
		return "ColorBackground[" + color + "]";
	}
}
