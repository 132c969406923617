/*
 * Fills an ellipse inscribed in the box with the style background, then outlines it in the font
 * colour, so the outline lies on top. Antialiasing and the black fallback colour come from
 * ShapePainter.
 */
package com.fr.report.cell.painter.shape;

import com.fr.base.Style;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 椭圆: 用样式的背景填充, 用字体颜色画边.
 */
public class OvalShapePainter extends ShapePainter {

	public OvalShapePainter() {
	}

	protected void paintShape(Graphics2D g2d, int width, int height, Style style) {
		Ellipse2D oval = new Ellipse2D.Double(0, 0, width - 1, height - 1);
		if (style.getBackground() != null) {
			style.getBackground().paint(g2d, oval);
		}
		g2d.setPaint(foreground(style));
		g2d.draw(oval);
	}
}
