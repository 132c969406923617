/*
 * Draws a plus-shaped marker: a horizontal and a vertical line through (x, y), each reaching size
 * on both sides, stroked with the background's gradient line.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class CrossMarker extends Marker {
    private static final long serialVersionUID = -7044531976270117593L;

    public CrossMarker() {
    }

    public void paintMarker(Graphics2D g2D, double x, double y) {
        // For size 4 at (10, 10) the arms run from (6, 10) to (14, 10) and from (10, 14) to (10,
        // 6).
        background.drawWithGradientLine(g2D, new Line2D.Double(x - size, y, x + size, y));
        background.drawWithGradientLine(g2D, new Line2D.Double(x, y + size, x, y - size));
    }

    public String getMarkerType() {
        return CrossMarker;
    }
}
