package com.fr.stable.encoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF to a stream, through the JDK's ImageIO GIF writer
 * (which reduces the colours to a palette of its own).
 */
public class GIFEncoder {

	private Image image;
	private OutputStream out;

	public GIFEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	/**
	 * Writes the image; the stream is left open.
	 *
	 * @throws IOException when the image can not be written (it has no size yet, or the stream fails)
	 */
	public void encode() throws IOException {
		BufferedImage bi;
		if (image instanceof BufferedImage) {
			bi = (BufferedImage) image;
		} else {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			if (width <= 0 || height <= 0) {
				throw new IOException("The image has no size.");
			}
			bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		if (!ImageIO.write(bi, "gif", out)) {
			throw new IOException("No GIF writer.");
		}
	}
}
