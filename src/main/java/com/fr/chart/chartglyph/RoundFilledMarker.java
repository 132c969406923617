/*
 * Marker that fills a full circle of radius size centered on the given point, using its
 * background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * 点图例，扇形.
 */

public class RoundFilledMarker extends Marker {
    private static final long serialVersionUID = 8139359253638190872L;

    public String getMarkerType() {
        return Marker.RoundFilledMarker;
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // Sweeping 0 to 360 degrees inside a 2·size square yields the whole circle, so the OPEN
        // arc type leaves no visible gap.
        background.paint(g2d, new Arc2D.Double(
                x - size,
                y - size,
                2 * size,
                2 * size,
                0,
                360, Arc2D.OPEN));
    }
}
