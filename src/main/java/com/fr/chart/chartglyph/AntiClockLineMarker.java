/*
 * Marker drawn as seven parallel diagonal strokes, running from upper-left to lower-right inside
 * the square of half-width size around the centre. Each stroke uses the background's gradient line
 * drawing.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class AntiClockLineMarker extends Marker{
	
	private static final long serialVersionUID = 5887968219855186811L;

	public AntiClockLineMarker() {
    }

    public String getMarkerType() {
    	
        return Marker.AntiClockLineMarker;
    }
    
    /**
     * Relative to the centre, the strokes lie on y − x = c for c = −1.5, −1, −0.5, 0, 0.5, 1 and
     * 1.5 times size, each cut off at the square's edges. For size 4 the main diagonal runs from
     * (−4, −4) to (4, 4), and the two corner strokes span only 2 units along each axis, e.g. (2,
     * −4) to (4, −2).
     */
    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
    	

    	Line2D line = new Line2D.Double(centerX - size * 0.5D, centerY - size, centerX + size, centerY + size * 0.5D);
        background.drawWithGradientLine(g2d, line);
        line = new Line2D.Double(centerX, centerY - size, centerX + size, centerY);
        background.drawWithGradientLine(g2d, line);
        
        line = new Line2D.Double(centerX - size, centerY - size, centerX + size, centerY + size);
        background.drawWithGradientLine(g2d, line);
        line = new Line2D.Double(centerX + size * 0.5D, centerY - size, centerX + size, centerY - size * 0.5D);
        background.drawWithGradientLine(g2d, line);
        
        line = new Line2D.Double(centerX - size, centerY - size * 0.5D, centerX + size * 0.5D, centerY + size);
        background.drawWithGradientLine(g2d, line);
        line = new Line2D.Double(centerX - size, centerY, centerX, centerY + size);
        background.drawWithGradientLine(g2d, line);
        
        line = new Line2D.Double(centerX - size, centerY + size * 0.5D, centerX- size * 0.5D , centerY + size);
        background.drawWithGradientLine(g2d, line);
        
        
    }
}
