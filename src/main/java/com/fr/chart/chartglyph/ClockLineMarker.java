/*
 * Draws a hatched marker of seven parallel diagonal strokes inside the square from size left and
 * above the point to size right and below it.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * CLOCK_LINE_MARKER, 由7条线组成
 *
 */


public class ClockLineMarker extends Marker {

    private static final long serialVersionUID = 5302789021492728232L;

    public String getMarkerType() {
        return Marker.ClockLineMarker;
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // Every segment has dx equal to -dy, so all strokes slope up to the right on screen,
        // spaced size/2 apart along each edge.
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y - size * 0.5, x - size * 0.5, y - size));
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y, x, y - size));
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y + size * 0.5, x + size * 0.5, y - size));

        // The middle stroke is the square's full diagonal; the three strokes on each side get
        // shorter towards the corners.
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x - size, y + size, x + size, y - size));
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x - size * 0.5, y + size, x + size, y - size * 0.5));
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x, y + size, x + size, y));
        this.background.drawWithGradientLine(g2d, new Line2D.Double(x + size * 0.5, y + size, x + size, y + size * 0.5));
    }

}
