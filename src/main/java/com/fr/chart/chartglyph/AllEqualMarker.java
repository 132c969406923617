/*
 * Marker drawn as three horizontal lines, each 2·size long, at centerY − size, centerY and centerY
 * + size, each stroked through the background's gradient line drawing.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class AllEqualMarker extends Marker{

	private static final long serialVersionUID = -1448835883408725981L;

	public AllEqualMarker() {
    }

    public String getMarkerType() {
    	
        return Marker.AllEqualMarker;
    }

    /**
     * With size 4 at centre (10, 10), the three lines run from x 6 to x 14 at y 6, 10 and 14.
     */
    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
    	    	
    	Line2D line = new Line2D.Double(centerX - size, centerY - size, centerX + size,
        		centerY - size);
        background.drawWithGradientLine(g2d, line);
        line = new Line2D.Double(centerX - size, centerY,
        		centerX + size, centerY);
        background.drawWithGradientLine(g2d, line);
        line = new Line2D.Double(centerX - size, centerY + size, centerX + size,
        		centerY + size);
        background.drawWithGradientLine(g2d, line);
        
        
    }
}
