/*
 * Strokes a circle marker outline with the background's gradient line, using a full chord arc of
 * diameter size centred on the point.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

/**
 * 带渐变的空心Point
 *
 */


public class CircleMarker extends Marker {

    private static final long serialVersionUID = -8332687950805358169L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        this.background.drawWithGradientLine(g2d, new Arc2D.Double(x - this.size / 2.0, y - this
                .size / 2.0, this.size, this.size, 0, 360, Arc2D.CHORD));

    }

    public String getMarkerType() {
        return Marker.CircleMarker;
    }
}
