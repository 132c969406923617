/*
 * Draws the minus-sign marker as one horizontal line through (x, y) that reaches size to each
 * side, so it is twice size long. The line is painted by the background's drawWithGradientLine.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * 减号, 一条长2倍size的横线.
 */
public class MinusSignMarker extends Marker {
    private static final long serialVersionUID = 2215498573001925718L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y, x + size, y));
    }

    public String getMarkerType() {
        return Marker.MinusSignMarker;
    }
}
