/*
 * Paints a small legend icon into a size-by-size square at the origin from a background, line
 * style, marker and alpha, and writes those settings to JSON. A lineStyle of 0 means no line: the
 * icon is then the marker alone, or a filled square when there is no real marker.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * 图例中系列的小图标: 有线型时画一段线加标记点, 否则画一个填满背景的方块(有标记点时只画标记点).
 */
public class LineMarkerIcon implements Serializable, Cloneable {
	private static final long serialVersionUID = 5853196728102730683L;

	private Background background;
	private int lineStyle = 0;
	private Marker marker;
	/**
	 * Opacity for the whole icon; paint clamps it to 0..1, so 1.5 paints fully opaque.
	 */
	private float alpha = 1.0f;

	public LineMarkerIcon() {
	}

	public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
		this.background = background;
		this.lineStyle = lineStyle;
		this.marker = marker;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 在(0, 0, size, size)中画图标
	 */
	public void paint(Graphics2D g2d, int size) {
		Composite composite = g2d.getComposite();
		// The previous composite is restored at the end so this alpha does not carry into later
		// drawing on the same Graphics2D.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
		// A NullMarker counts as no marker.
		boolean hasMarker = marker != null && !(marker instanceof NullMarker);
		// A line style without a background draws no line, though a marker is still drawn.
		if (lineStyle != 0 && background != null) {
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(GraphHelper.getStroke(lineStyle));
			// The line spans the full width at half height; the stroke is swapped only for this
			// call and restored right after.
			background.drawWithGradientLine(g2d, new Line2D.Double(0, size / 2.0, size, size / 2.0));
			g2d.setStroke(stroke);
		} else if (!hasMarker && background != null) {
			background.paint(g2d, new Rectangle2D.Double(0, 0, size, size));
		}
		if (hasMarker) {
			// The marker is centred, e.g. at (8, 8) for size 16, and is drawn over the line if
			// there is one.
			marker.paint(g2d, size / 2.0, size / 2.0);
		}
		g2d.setComposite(composite);
	}

	public Object clone() throws CloneNotSupportedException {
		// The marker is cloned for the copy, while the background object is shared between both.
		LineMarkerIcon cloned = (LineMarkerIcon) super.clone();
		if (marker != null) {
			cloned.marker = (Marker) marker.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		// alpha is compared as an exact float.
		return obj instanceof LineMarkerIcon && ((LineMarkerIcon) obj).lineStyle == lineStyle
				&& ((LineMarkerIcon) obj).alpha == alpha
				&& ComparatorUtils.equals(((LineMarkerIcon) obj).background, background)
				&& ComparatorUtils.equals(((LineMarkerIcon) obj).marker, marker);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("lineStyle", lineStyle);
		jo.put("alpha", alpha);
		if (background != null) {
			jo.put("background", background.toJSONObject());
		}
		if (marker != null) {
			jo.put("marker", marker.toJSONObject());
		}
		return jo;
	}
}
