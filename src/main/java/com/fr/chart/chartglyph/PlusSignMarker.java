/*
 * Draws a plus-shaped marker centred on (x, y) as two gradient-stroked lines, one horizontal and
 * one vertical, each running from size before the centre to size after it, so each arm pair is 2 *
 * size long.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * 加号, 横竖各长2倍size.
 */
public class PlusSignMarker extends Marker {
    private static final long serialVersionUID = 6718039465238920513L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y, x + size, y));
        background.drawWithGradientLine(g2d, new Line2D.Double(x, y - size, x, y + size));
    }

    public String getMarkerType() {
        return Marker.PlusSignMarker;
    }
}
