/*
 * Serves as the base for the shapes drawn in floating elements. paint turns antialiasing on, calls
 * paintShape (which subclasses override), and then restores the earlier hint. The default shape is
 * a rectangle: the background fills it and the font colour outlines it.
 */
package com.fr.report.cell.painter.shape;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

/**
 * 悬浮元素里画的图形, 本身是矩形: 用样式的背景填充, 用字体颜色画边.
 */
public class ShapePainter extends AbstractPainter {

	public ShapePainter() {
	}

	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		Graphics2D g2d = (Graphics2D) g;
		if (style == null) {
			// Substituting the default style means paintShape implementations never receive a null
			// style.
			style = Style.DEFAULT_STYLE;
		}
		Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintShape(g2d, width, height, style);
		// The earlier hint is restored only when one was set; otherwise antialiasing stays on
		// after painting.
		if (oldHint != null) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		}
	}

	protected void paintShape(Graphics2D g2d, int width, int height, Style style) {
		if (style.getBackground() != null) {
			// The background is painted only when the style has one, so the rectangle can be
			// outline-only.
			style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, width - 1, height - 1));
		}
		g2d.setPaint(foreground(style));
		g2d.drawRect(0, 0, width - 1, height - 1);
	}

	protected static Color foreground(Style style) {
		// Falls back to black when the style has no font or the font has no colour.
		Color color = style.getFRFont() == null ? null : style.getFRFont().getForeground();
		return color == null ? Color.BLACK : color;
	}

	public boolean equals(Object obj) {
		// Equality is by exact class, so instances of the same stateless shape match;
		// LineShapePainter, which has state, overrides this.
		return obj != null && obj.getClass() == this.getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
