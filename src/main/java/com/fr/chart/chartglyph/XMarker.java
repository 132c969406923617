/*
 * Draws an X centred on (x, y) as two gradient-stroked diagonals between the corners of the square
 * reaching size out on each side; size 3 at (5, 5) joins (2, 2)–(8, 8) and (2, 8)–(8, 2).
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * 斜交叉的叉形, 两条对角线各长2倍size.
 */
public class XMarker extends Marker {
    private static final long serialVersionUID = 1813475038021948290L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y - size, x + size, y + size));
        background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y + size, x + size, y - size));
    }

    public String getMarkerType() {
        return Marker.XMarker;
    }
}
