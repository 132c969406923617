/*
 * Paints the stripes by clipping to the shape and filling rectangles across its bounding box, then
 * restores the paint and the clip. intervalLength starts at 0 and must become positive, through
 * setIntervalLength or readXML, before anything is drawn. XML carries all three fields, with
 * defaults of BOTTOM and 0 when attributes are missing.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Bands of one colour that alternate with bands left empty, as behind the grid of a chart: with
 * direction 3 (SwingConstants.BOTTOM) horizontal bands from the bottom up, with direction 2
 * (SwingConstants.LEFT) vertical bands from the left. Every band is intervalLength wide, and the
 * first one is coloured.
 */
public class IntervalColorBackground extends Background {
	public static final int LEFT = 2;
	public static final int BOTTOM = 3;

	private Color color;
	private int direction;
	private double intervalLength;

	public IntervalColorBackground() {
		this(Color.WHITE, BOTTOM);
	}

	public IntervalColorBackground(Color color, int direction) {
		this.color = color;
		this.direction = direction;
	}

	public Color getColor() {
		return color;
	}

	public int getDirection() {
		return direction;
	}

	public double getIntervalLength() {
		return intervalLength;
	}

	public void setIntervalLength(double intervalLength) {
		this.intervalLength = intervalLength;
	}

	public void paint(Graphics g, Shape shape) {
		// A zero or negative length would make the loop step by nothing or backwards, so nothing
		// is painted.
		if (color == null || shape == null || intervalLength <= 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Rectangle2D bounds = shape.getBounds2D();
		Shape oldClip = g2d.getClip();
		Paint oldPaint = g2d.getPaint();
		g2d.clip(shape);
		g2d.setPaint(color);
		// Every direction except LEFT, not only BOTTOM, takes the horizontal-band branch below.
		if (direction == LEFT) {
			// Bands start every two lengths, and the last one is cut at the edge. With x from 0 to
			// 70 and a length of 30, bands cover 0–30 and 60–70.
			for (double x = bounds.getX(); x < bounds.getMaxX(); x += 2 * intervalLength) {
				g2d.fill(new Rectangle2D.Double(x, bounds.getY(), Math.min(intervalLength, bounds.getMaxX() - x), bounds.getHeight()));
			}
		} else {
			// Bands start at the bottom and move up two lengths at a time, and the top band is cut
			// at the edge. With y from 0 to 100 and a length of 40, bands cover 60–100 and 0–20.
			for (double y = bounds.getMaxY(); y > bounds.getY(); y -= 2 * intervalLength) {
				double top = Math.max(bounds.getY(), y - intervalLength);
				g2d.fill(new Rectangle2D.Double(bounds.getX(), top, bounds.getWidth(), y - top));
			}
		}
		g2d.setPaint(oldPaint);
		g2d.setClip(oldClip);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "IntervalColorBackground".equals(reader.getTagName())) {
			this.color = reader.getAttrAsColor("color", null);
			this.direction = reader.getAttrAsInt("direction", BOTTOM);
			this.intervalLength = reader.getAttrAsDouble("intervalLength", 0);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("IntervalColorBackground").attr("direction", direction).attr("intervalLength", intervalLength);
		if (color != null) {
			writer.attr("color", color.getRGB());
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof IntervalColorBackground && ((IntervalColorBackground) obj).direction == direction
				&& ((IntervalColorBackground) obj).intervalLength == intervalLength
				&& ComparatorUtils.equals(((IntervalColorBackground) obj).color, color);
	}

	/**
	 * Equal objects share a direction, so it alone is a consistent hash.
	 */
	public int hashCode() {
		return direction;
	}
}
