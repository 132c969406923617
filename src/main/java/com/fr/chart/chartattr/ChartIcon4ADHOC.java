/*
 * Produces a fixed 160 by 90 opaque image of a chart's icon: the whole image is filled white
 * first, then the inherited icon painting draws on it at the origin.
 */
package com.fr.chart.chartattr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * 即席分析中选图表类型用的小图标, 直接生成图片.
 */
public class ChartIcon4ADHOC extends ChartIcon {

	private static final int WIDTH = 160;
	private static final int HEIGHT = 90;

	public ChartIcon4ADHOC(Chart chart) {
		super(chart);
	}

	/**
	 * 白底上画出图表的图标
	 */
	public Image createIconImage() {
		BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
		// Painting after the fill keeps every unpainted pixel white; TYPE_INT_RGB has no alpha
		// channel, so without the fill those pixels would stay black.
		paintIcon(null, g2d, 0, 0);
		g2d.dispose();
		return image;
	}

	public int getIconWidth() {
		return WIDTH;
	}

	public int getIconHeight() {
		return HEIGHT;
	}
}
