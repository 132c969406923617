/*
 * Outlines an upward triangle around (x, y) with a gradient stroke. The apex is size above the
 * centre and the base, 2 * size wide, lies 0.75 * size below it. Example: size 4 at (10, 10) gives
 * (10, 6), (6, 13) and (14, 13).
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 空心三角形, 尖朝上.
 */
public class TriangleMarker extends Marker {
    private static final long serialVersionUID = 7784921033616510297L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) x, (float) (y - size));
        path.lineTo((float) (x - size), (float) (y + size * 0.75));
        path.lineTo((float) (x + size), (float) (y + size * 0.75));
        path.closePath();
        background.drawWithGradientLine(g2d, path);
    }

    public String getMarkerType() {
        return Marker.TriangleMarker;
    }
}
