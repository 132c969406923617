/*
 * Outlines a diamond centred on (x0, y0) with corners size away on each side, stroking the path
 * through the background's gradient line instead of filling it.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 非填充式菱形样式
 */
public class DiamondMarker extends Marker {

	private static final long serialVersionUID = 8177739107741710586L;

	public void paintMarker(Graphics2D g2d, double x0, double y0) {
        double[] xpt = {x0 - size, x0, x0 + size, x0};//菱形横切
        double[] ypt = {y0, y0 - size, y0, y0 + size};//菱形纵切

        GeneralPath shape = new GeneralPath(GeneralPath.WIND_NON_ZERO, xpt.length);

        // Starting from the last corner makes the four lineTo calls return to it, closing the
        // outline.
        shape.moveTo((float) xpt[xpt.length - 1], (float) ypt[xpt.length - 1]);
        for (int j = 0; j < xpt.length; j++) {
            shape.lineTo((float) xpt[j], (float) ypt[j]);
        }

        //绘制边线.
        background.drawWithGradientLine(g2d, shape);//因非填充式,故用drawWithGradientLine()
    }

    public String getMarkerType() {
        return DiamondMarker;
    }
}
