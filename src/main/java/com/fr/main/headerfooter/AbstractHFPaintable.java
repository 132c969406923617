/*
 * Holds the point where a header or footer item is painted, starting at (0, 0) when none is given.
 */
package com.fr.main.headerfooter;

import java.awt.geom.Point2D;

/**
 * 记着画的位置(左上角), 没有给位置时在原点.
 */
public abstract class AbstractHFPaintable implements HFPaintable {

	private Point2D paintLocation;

	public AbstractHFPaintable() {
		this(new Point2D.Double(0, 0));
	}

	public AbstractHFPaintable(Point2D paintLocation) {
		// The point is stored as given, without a copy, and null is accepted.
		this.paintLocation = paintLocation;
	}

	public Point2D getPaintLocation() {
		return paintLocation;
	}

	public void setPaintLocation(Point2D paintLocation) {
		this.paintLocation = paintLocation;
	}
}
