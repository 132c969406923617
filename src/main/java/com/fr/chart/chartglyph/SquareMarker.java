/*
 * Marker that draws a square 1.5·size wide, centered on the point, with the background's
 * gradient-line drawing instead of a fill.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 带边框的方形点，大小为1.5size，以center为中心.
 */
public class SquareMarker extends Marker {
    private static final long serialVersionUID = -6304299012901718784L;

    public void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // Example: size 2 gives a 3×3 square whose corner is 1.5 left of and 1.5 above the center.
        background.drawWithGradientLine(g2d, new Rectangle2D.Double(centerX - size * 0.75,
                centerY - size * 0.75,
                size * 1.5,
                size * 1.5));
    }

    public String getMarkerType() {
        return Marker.SquareMarker;
    }
}
