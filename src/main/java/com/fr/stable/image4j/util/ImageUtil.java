package com.fr.stable.image4j.util;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image conversions.
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * The buffered image as a plain Image: a BufferedImage is one already, with its pixels ready.
	 */
	public static Image change2Image(BufferedImage image) {
		return image;
	}
}
