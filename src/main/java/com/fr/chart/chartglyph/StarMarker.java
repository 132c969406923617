/*
 * Draws a star-shaped marker as four strokes through (x, y): horizontal, vertical and both
 * diagonals, each drawn with the background's gradient line.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * 星型标记
 */
public class StarMarker extends Marker {
	private static final long serialVersionUID = 336955905456260322L;

	/**
	 * 绘制星型标记
	 *
	 * @param g   画笔
	 * @param x   绘图区横坐标
	 * @param y   绘图区纵坐标
	 */
	@Override
	public void paintMarker(Graphics2D g, double x, double y) {
		background.drawWithGradientLine(g, new Line2D.Double(x - size, y, x + size, y));    // 横
		background.drawWithGradientLine(g, new Line2D.Double(x, y + size, x, y - size));    // 竖
		// Diagonals reach size on both axes, so their ends sit about 1.41 times size from the
		// center, further out than the horizontal and vertical ends.
		background.drawWithGradientLine(g, new Line2D.Double(x - size, y - size, x + size, y + size));   //左上右下
		background.drawWithGradientLine(g, new Line2D.Double(x - size, y + size, x + size, y - size));   //左下右上
	}

	@Override
	public String getMarkerType() {
		return StarMarker;
	}
}
