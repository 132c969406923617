/*
 * Holds the color, opacity and width of a glow drawn around a shape's outline, and paints it as a
 * stack of round-stroked outlines from widest to narrowest. Each pass adds a share of the opacity,
 * so the glow is densest along the outline and fades outward. The same three values go through
 * readXML, writerXML, toJSONObject, equals and clone. paint and isNoOuterLight both treat a null
 * color or a non-positive size as no glow. paint draws only the glow, so a filled shape painted
 * afterwards hides the inner half of each stroke.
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
import java.io.Serializable;

/**
 * 外发光: 沿形状轮廓由宽到窄画出渐浓的光晕.
 */
public class OuterLight implements XMLReadable, Serializable, Cloneable {
	private static final long serialVersionUID = 3412640738462208473L;
	public static final String XML_TAG = "OuterLight";

	private Color outerColor = Color.gray;
	/**
	 * Total opacity, shared evenly among the passes in paint; each pass's share is capped at 1.
	 */
	private float outerAlpha = 0.5f;
	/**
	 * Width in pixels of the widest stroke; half of it, but at least 1, is the number of passes in
	 * paint.
	 */
	private int outSize = 10;

	public Color getOuterColor() {
		return outerColor;
	}

	public void setOuterColor(Color outerColor) {
		this.outerColor = outerColor;
	}

	public float getOuterAlpha() {
		return outerAlpha;
	}

	public void setOuterAlpha(float outerAlpha) {
		this.outerAlpha = outerAlpha;
	}

	public int getOutSize() {
		return outSize;
	}

	public void setOutSize(int outSize) {
		this.outSize = outSize;
	}

	/**
	 * 是否画不出外发光: 没有颜色或大小不为正
	 */
	public boolean isNoOuterLight() {
		return outerColor == null || outSize <= 0;
	}

	/**
	 * 画外发光, 形状本身由调用者随后画上.
	 */
	public void paint(Graphics g, Shape shape) {
		if (shape == null || outerColor == null || outSize <= 0) {
			return;
		}
		// Needs a Java2D context; composite, paint and stroke are saved here and restored after
		// the loop, so the caller's graphics state comes back unchanged.
		Graphics2D g2d = (Graphics2D) g;
		Composite oldComposite = g2d.getComposite();
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		g2d.setPaint(outerColor);
		// Example: outSize 10 gives 5 passes of width 10, 8, 6, 4, 2; outSize 1 gives one pass of
		// width 1, because 1/2 is 0 in integer math and max raises it to 1.
		int steps = Math.max(1, outSize / 2);
		for (int i = steps; i > 0; i--) {
			float width = outSize * i / (float) steps;
			g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			// Each pass adds outerAlpha/steps, e.g. 0.5/5 = 0.1. The band next to the outline lies
			// under all five strokes and is the most opaque; the outer rim lies under only the
			// widest stroke and is the faintest.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, outerAlpha / steps)));
			g2d.draw(shape);
		}
		g2d.setComposite(oldComposite);
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	public void readXML(XMLableReader reader) {
		// Only the Attr child carries values; an absent attribute falls back to the same default
		// as the field.
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.outerColor = reader.getAttrAsColor("outerColor", Color.gray);
			this.outerAlpha = reader.getAttrAsFloat("outerAlpha", 0.5f);
			this.outSize = reader.getAttrAsInt("outSize", 10);
		}
	}

	public void writerXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("outerAlpha", outerAlpha).attr("outSize", outSize);
		// A null color is left out, so reading the XML back gives gray instead of null.
		if (outerColor != null) {
			writer.attr("outerColor", outerColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object ob) {
		return ob instanceof OuterLight && ComparatorUtils.equals(((OuterLight) ob).outerColor, outerColor)
				&& ((OuterLight) ob).outerAlpha == outerAlpha && ((OuterLight) ob).outSize == outSize;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("outerAlpha", outerAlpha);
		jo.put("outSize", outSize);
		if (outerColor != null) {
			jo.put("outerColor", StableUtils.javaColorToCSSColor(outerColor));
		}
		return jo;
	}
}
