/*
 * Holds the color, opacity and size of a drop shadow. paint draws it as shadowSize filled copies
 * of the shape, shifted right and down by shadowSize down to 1 pixels, the farthest copy first and
 * faintest. The values go through readXML, writerXML and toJSONObject, and equals and clone use
 * them too. paint does nothing for a null shape or color or a size of 0 or less. It restores the
 * caller's composite, paint and stroke and leaves painting the shape itself to the caller.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * 投影: 在形状右下方按大小逐层画出半透明的阴影.
 */
public class Shadow implements XMLReadable, Serializable, Cloneable {
	private static final long serialVersionUID = -2541766359513738961L;
	public static final String XML_TAG = "Shadow";

	private Color shadowColor = Color.gray;
	private float shadowAlpha = 0.5f;
	private int shadowSize = 4;

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	public float getShadowAlpha() {
		return shadowAlpha;
	}

	public void setShadowAlpha(float shadowAlpha) {
		this.shadowAlpha = shadowAlpha;
	}

	public int getShadowSize() {
		return shadowSize;
	}

	public void setShadowSize(int shadowSize) {
		this.shadowSize = shadowSize;
	}

	/**
	 * 画投影, 形状本身由调用者随后画上.
	 */
	public void paint(Graphics g, Shape shape) {
		if (shape == null || shadowColor == null || shadowSize <= 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Composite oldComposite = g2d.getComposite();
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		g2d.setPaint(shadowColor);
		// fill does not use the stroke; it is set only as part of the state saved and restored
		// around the loop.
		g2d.setStroke(new BasicStroke(1f));
		// Starts with the largest offset so the nearer, denser copies land on top of the farther
		// ones.
		for (int i = shadowSize; i > 0; i--) {
			// Opacity rises as the offset shrinks. With size 4 and alpha 0.5, i=4 gives 0.5*1/5 =
			// 0.1 and i=1 gives 0.5*4/5 = 0.4; each is then halved before use.
			float alpha = shadowAlpha * (shadowSize - i + 1) / (shadowSize + 1);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, alpha / 2)));
			// Moving each copy by (i, i) puts the shadow below and to the right of the shape.
			g2d.fill(AffineTransform.getTranslateInstance(i, i).createTransformedShape(shape));
		}
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	public void readXML(XMLableReader reader) {
		// Only the Attr child is read; absent attributes fall back to the field defaults.
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.shadowColor = reader.getAttrAsColor("shadowColor", Color.gray);
			this.shadowAlpha = reader.getAttrAsFloat("shadowAlpha", 0.5f);
			this.shadowSize = reader.getAttrAsInt("shadowSize", 4);
		}
	}

	public void writerXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("shadowAlpha", shadowAlpha).attr("shadowSize", shadowSize);
		// A null color is not written, so a later read restores gray.
		if (shadowColor != null) {
			writer.attr("shadowColor", shadowColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object ob) {
		return ob instanceof Shadow && ComparatorUtils.equals(((Shadow) ob).shadowColor, shadowColor)
				&& ((Shadow) ob).shadowAlpha == shadowAlpha && ((Shadow) ob).shadowSize == shadowSize;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("shadowAlpha", shadowAlpha);
		jo.put("shadowSize", shadowSize);
		if (shadowColor != null) {
			jo.put("shadowColor", StableUtils.javaColorToCSSColor(shadowColor));
		}
		return jo;
	}
}
