package com.fr.stable.image4j.util;

import java.awt.image.BufferedImage;

/**
 * Image conversions.
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * The buffered image as an image to show: a BufferedImage is one already, with its pixels ready.
	 */
	public static BufferedImage change2Image(BufferedImage image) {
		// The same object comes back, not a copy.
		return image;
	}
}
