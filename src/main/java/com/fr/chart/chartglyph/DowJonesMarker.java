/*
 * Draws a marker as a vertical line of length 2*size centred on the point, plus a horizontal tick
 * of length size running right from it. Both lines go through the background's gradient line
 * drawing.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * 道琼斯式的标记: 竖线加向右的短横.
 */
public class DowJonesMarker extends Marker {
    private static final long serialVersionUID = 8842087014213716358L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        background.drawWithGradientLine(g2d, new Line2D.Double(x, y - size, x, y + size));
        background.drawWithGradientLine(g2d, new Line2D.Double(x, y, x + size, y));
    }

    public String getMarkerType() {
        return Marker.DowJonesMarker;
    }
}
