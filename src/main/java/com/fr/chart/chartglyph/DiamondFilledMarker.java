/*
 * Paints a filled diamond centred on (x0, y0) with corners size away to the left, top, right and
 * bottom; the marker's background fills the closed path.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 填充式菱形样式
 */
public class DiamondFilledMarker extends Marker {//实现方式由Background来处理

	private static final long serialVersionUID = 7279284137400248019L;

	public void paintMarker(Graphics2D g2d, double x0, double y0) {
        double[] xpt = {
            x0 - size, x0, x0 + size, x0
        };
        double[] ypt = {
            y0, y0 - size, y0, y0 + size
        };

        GeneralPath shape = new GeneralPath(GeneralPath.WIND_NON_ZERO, xpt.length);

        // Starting at the last corner lets the loop end on it again, closing the diamond.
        shape.moveTo((float) xpt[xpt.length - 1], (float) ypt[xpt.length - 1]);
        for (int j = 0; j < xpt.length; j++) {     
            shape.lineTo((float) xpt[j], (float) ypt[j]);        
        }

        //设置填充效果.
        background.paint(g2d, shape);
    }

    /**
     * 得到图例项类型
     */
    public String getMarkerType() {
        return DiamondFilledMarker;
    }

}
