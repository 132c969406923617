/*
 * Fills a 2 by 2 ellipse centred on (x, y), so the dot keeps the same size whatever the marker's
 * size field holds.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 一个像素大小的实心点.
 */
public class PointMarker extends Marker {
    private static final long serialVersionUID = 3052612860139766416L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        background.paint(g2d, new Ellipse2D.Double(x - 1, y - 1, 2, 2));
    }

    public String getMarkerType() {
        return Marker.PointMarker;
    }
}
