/*
 * A marker that paints nothing at any point but still reports Marker.NullMarker as its type.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * 不画任何东西的标记点.
 */
public class NullMarker extends Marker {
    private static final long serialVersionUID = 5437762853621117062L;

    public void paintMarker(Graphics2D g2d, double x, double y) {
        // 空标记点什么也不画
    }

    public String getMarkerType() {
        return Marker.NullMarker;
    }
}
