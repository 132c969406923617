/*
 * Highlight for a pie or ring sector, drawn in two fills before the saved paint is restored. First
 * the sector is filled with a faint white glow fading out from the circle centre. Then a path made
 * of two chord segments is filled with a brighter white glow centred on the left edge of the
 * bounds.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * 饼、环形高亮效果
 */
public class ArcHighLightChart extends HighLightChart{
	
	private Arc2D shape;

	public ArcHighLightChart (Arc2D shape) {
		this.shape = shape;
	}
	
	/* (non-Javadoc)
	 * @see com.fr.chart.chartglyph.HighLightChart#getShape()
	 */
	protected Shape getShape() {
		return this.shape;
	}

	/* (non-Javadoc)
	 * @see com.fr.chart.chartglyph.HighLightChart#drawWithShape(java.awt.Graphics2D)
	 */
	protected void drawWithShape(Graphics2D g2d) {
		Paint paint = g2d.getPaint();
		int x = (int)shape.getBounds().getX();
		int y = (int)shape.getBounds().getY();
		int dimX = (int)shape.getBounds().getWidth();
		//圆形从中心开始渐变的
		
		double radius = dimX / 2;
		Paint getPaint = new RadialGradientPaint(new Point2D.Double(x + radius, y + radius), (float) radius, new float[] {0F, 1F}, new Color[] {new Color(1F, 1F, 1F, 0.2F), new Color(1F, 1F, 1F, 0F)});
		
		//画圆部分
		g2d.setPaint(getPaint);
		g2d.fill(shape);
		
		//扁平部分,先从可视点进行渐变
		radius = dimX / 2;
		// This gradient is centred on the left edge at mid-height and reaches the full width dimX,
		// so the glow fades from left to right across the circle.
		getPaint = new RadialGradientPaint(new Point2D.Double(x , y + radius), dimX, new float[] {0F, 0.75F, 1F}, new Color[] {new Color(1F, 1F, 1F, 0.4F), new Color(1F, 1F, 1F, 0.1F), new Color(1F, 1F, 1F, 0F)});

		//算出坡角，就是扁平部分的高度
		double degree = Math.acos(0.75);
		degree = degree * 180 /Math.PI;
		// dimX / 2 is an integer before the 1.5 factor, so a width of 101 gives 75.0.
		double flatRadius = dimX / 2 * 1.5D;
		double delta = Math.atan(9.352941176470589) * 180D / Math.PI - 2;
		
		GeneralPath path = new GeneralPath();
		// flatArc's circle is centred at (x, y + 0.669·flatRadius), while circleArc keeps the
		// sector's own bounds and covers 360 − 2·delta degrees starting at delta.
		Arc2D flatArc = new Arc2D.Double(x - flatRadius, y - 0.331 * flatRadius, flatRadius * 2, flatRadius * 2, - degree, degree * 2, Arc2D.CHORD);
		Arc2D circleArc = new Arc2D.Double(x, y, radius* 2, radius* 2, delta, 360 - 2 * delta, Arc2D.CHORD);
		
		// The two chords are appended as separate, unconnected subpaths, so the fill covers both
		// regions in one call.
		path.append(flatArc, false);
		path.append(circleArc, false);
		
		g2d.setPaint(getPaint);
		g2d.fill(path);
		
		
		
		g2d.setPaint(paint);
	}

}
