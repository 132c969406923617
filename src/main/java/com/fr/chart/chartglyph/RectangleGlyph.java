/*
 * Base for glyphs that occupy a rectangle or round rectangle. One bounds shape serves as the
 * glyph's shape, its fill outline and the source of the rectangle written to JSON. equals also
 * compares the visible flag and the bounds, and clone gives the copy its own bounds object so
 * moving one glyph leaves the other in place.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Collections;
import java.util.Iterator;

/**
 * 占一块矩形(可以是圆角矩形)区域的图元, 例如标题, 图例与数据表.
 */
public abstract class RectangleGlyph extends GeneralGlyph {
	private static final long serialVersionUID = -4528262393542154185L;

	protected RectangularShape bounds;
	protected boolean visible = true;

	public RectangleGlyph() {
	}

	/**
	 * 矩形的边界; 是矩形时就是这个对象本身, 圆角矩形时为它的外框.
	 */
	public Rectangle2D getBounds() {
		if (bounds == null) {
			return null;
		}
		// A Rectangle2D is returned as the same object, so changing it moves the glyph; other
		// shapes return getFrame, a new rectangle, so changes to it have no effect.
		if (bounds instanceof Rectangle2D) {
			return (Rectangle2D) bounds;
		}
		return bounds.getFrame();
	}

	public void setBounds(RectangularShape bounds) {
		this.bounds = bounds;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Shape getShape() {
		return bounds;
	}

	/**
	 * A rectangle glyph exposes no selectable children.
	 */
	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * 背景与边框按区域本身画
	 */
	public Shape getOutline4Fill() {
		return bounds;
	}

	public boolean equals(Object obj) {
		return obj instanceof RectangleGlyph && super.equals(obj)
				&& ((RectangleGlyph) obj).visible == visible
				&& ComparatorUtils.equals(((RectangleGlyph) obj).bounds, bounds);
	}

	public Object clone() throws CloneNotSupportedException {
		RectangleGlyph cloned = (RectangleGlyph) super.clone();
		// Null bounds stay null in the copy.
		if (bounds != null) {
			cloned.bounds = (RectangularShape) bounds.clone();
		}
		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("visible", visible);
		// Only the frame is written, so a round rectangle's corner arcs do not appear in the JSON.
		Rectangle2D rect = getBounds();
		if (rect != null) {
			jo.put("bounds", new JSONObject().put("x", rect.getX()).put("y", rect.getY())
					.put("width", rect.getWidth()).put("height", rect.getHeight()));
		}
		return jo;
	}
}
