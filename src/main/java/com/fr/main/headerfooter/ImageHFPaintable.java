/*
 * Draws an image header or footer element at its paint location, stretched to the element's size
 * for the given resolution.
 */
package com.fr.main.headerfooter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;

/**
 * 画图片元素.
 */
public class ImageHFPaintable extends AbstractHFPaintable {

	private ImageHFElement imageHFElement;

	public ImageHFPaintable(ImageHFElement imageHFElement) {
		super();
		this.imageHFElement = imageHFElement;
	}

	public HFElement getHFElement() {
		return imageHFElement;
	}

	public void paint(Graphics2D g2d, int resolution) {
		Image image = imageHFElement.getImage();
		// Without an image, nothing is drawn.
		if (image == null) {
			return;
		}
		Dimension2D size = imageHFElement.getSize(resolution);
		// The location's coordinates are truncated to ints before drawing.
		g2d.drawImage(image, (int) getPaintLocation().getX(), (int) getPaintLocation().getY(),
				(int) size.getWidth(), (int) size.getHeight(), null);
	}
}
