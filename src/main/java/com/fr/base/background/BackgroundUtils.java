/*
 * Shared helpers for the backgrounds: the CSS hex text of a colour, and filling a shape with a
 * repeated image, which the tiled image and pattern backgrounds use.
 */
package com.fr.base.background;

import com.fr.base.GraphHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * What the backgrounds share: CSS colours and filling a shape with a repeated picture.
 */
class BackgroundUtils {

	private BackgroundUtils() {
	}

	static String toCSSColor(Color color) {
		// The mask drops alpha and keeps 24 bits. toHexString leaves out leading zeros, so the
		// loop pads to six digits: pure blue gives "ff", then "#0000ff".
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
		StringBuffer sb = new StringBuffer("#");
		for (int i = hex.length(); i < 6; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	/**
	 * 用重复的图片填充形状
	 */
	static void fillWithTexture(Graphics2D g2d, Shape shape, Image image) {
		if (image == null || shape == null) {
			return;
		}
		BufferedImage tile = image instanceof BufferedImage ? (BufferedImage) image : GraphHelper.createBufferedImageFromImage(image);
		Rectangle bounds = shape.getBounds();
		Paint oldPaint = g2d.getPaint();
		// Anchoring the texture at the bounds' origin starts a tile at the shape's top-left corner
		// wherever the shape lies. The previous paint is restored after the fill.
		g2d.setPaint(new TexturePaint(tile, new Rectangle(bounds.x, bounds.y, tile.getWidth(), tile.getHeight())));
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}
}
