/*
 * Marker that draws a circle of radius size around the given point, using the background's
 * gradient-line drawing instead of a plain fill.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * 带边框的扇形
 */

public class RoundMarker extends Marker {
    private static final long serialVersionUID = 8866789048909746798L;

    public String getMarkerType() {
        return Marker.RoundMarker;
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // Each coordinate is truncated to an int. Example: x 10.6 and size 3 give a left edge of 7
        // and a width of 6.
        background.drawWithGradientLine(
                g2d,
                new Arc2D.Double(
                        (int) (x - size),
                        (int) (y - size),
                        (int) (2 * size),
                        (int) (2 * size),
                        0,
                        360, Arc2D.OPEN));
    }
}
