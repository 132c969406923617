/*
 * An element paired with a movable paint location, drawn onto a Graphics2D at a given resolution.
 */
package com.fr.main.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 放到页眉页脚某个位置上画的元素.
 */
public interface HFPaintable {

	public HFElement getHFElement();

	public Point2D getPaintLocation();

	public void setPaintLocation(Point2D paintLocation);

	public void paint(Graphics2D g2d, int resolution);
}
