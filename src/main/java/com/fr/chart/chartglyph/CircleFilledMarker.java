/*
 * Paints a filled circle marker: the background paint fills a full 360° pie arc of diameter size
 * centred on the point.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * 不带渐变的填充Point
 *
 */


public class CircleFilledMarker extends Marker {

    private static final long serialVersionUID = -6726683053040607621L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        this.background.paint(g2d, new Arc2D.Double(x - this.size / 2.0, y - this.size / 2.0, this.size, this.size, 0, 360, Arc2D.PIE));
    }

    public String getMarkerType() {
        return Marker.CircleFilledMarker;
    }
}
