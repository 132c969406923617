/*
 * Marker that fills a square 1.5·size wide, centered on the given point, using its background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 一般作为点图例。一般的矩形，大小为1.5size，以center为中心.
 */
public class SquareFilledMarker extends Marker {
    private static final long serialVersionUID = -1895809052881779349L;

    public void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // Half the side, 0.75·size, is subtracted from the center. Example: size 4 gives a 6×6
        // square starting 3 left of and 3 above the center.
        background.paint(g2d, new Rectangle2D.Double(centerX - size * 0.75,
                centerY - size * 0.75,
                size * 1.5,
                size * 1.5));
    }

    public String getMarkerType() {
        return Marker.SquareFilledMarker;
    }
}
