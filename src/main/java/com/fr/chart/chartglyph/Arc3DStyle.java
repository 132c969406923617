/*
 * Adds a shaded rim to a pie or ring sector by filling the arc with a radial gradient. The
 * gradient is fully transparent up to 88% of the radius and darkens to 0.8 alpha black at the
 * edge. The graphics paint is put back afterwards.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * 饼、环等的立体感
 */
public class Arc3DStyle implements ChartStyle {
	
	private Arc2D arc2D;
	
	public Arc3DStyle (Arc2D arc2D) {
		this.arc2D = arc2D;
	}

	/* (non-Javadoc)
	 * @see com.fr.chart.chartglyph.ChartStyle#paintStyle(java.awt.Graphics)
	 */
	public void paintStyle(Graphics g) {
		if (this.arc2D == null) {
			return;
		}
		int width = (int)arc2D.getBounds().getWidth();
		int height = (int)arc2D.getBounds().getHeight();
		//太小时不绘制立体感
		if (width < 10 || height < 10) {
			return;
		}
		Graphics2D g2d = (Graphics2D)g;
		Paint paint = g2d.getPaint();
		int x_coord = (int)arc2D.getBounds().getX();
		int y_coord = (int)arc2D.getBounds().getY();
		
		//绘制圆形时从中心位置渐变
		double radius = width / 2;
		//x_coord, y_coord是左上角点坐标
		Paint paint2 = new RadialGradientPaint(new Point2D.Double(x_coord + radius, y_coord + radius), (float)radius,  new float[] {0.0f, 0.88f, 0.92f, 1f}, new Color[] {new Color(0F, 0F, 0F, 0F), new Color(0F, 0F, 0F, 0F), new Color(0F, 0F, 0F, 0.3F), new Color(0F, 0F, 0F, 0.8F)});
		g2d.setPaint(paint2);
		//填充区域
		g2d.fill(arc2D);
		// Restoring the saved paint keeps the gradient from leaking into later drawing on the same
		// Graphics.
		g2d.setPaint(paint);
	}

}
