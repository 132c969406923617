/*
 * Picks the image layout actually used for drawing, falling back to centring when the image is
 * missing or has no size.
 */
package com.fr.base.core;

import com.fr.base.GraphHelper;
import com.fr.base.Style;

import java.awt.Image;

/**
 * Helpers for drawing with a style.
 */
public class StyleUtils {

	private StyleUtils() {
	}

	/**
	 * 画图前确定实际的图片布局: 图片装载不了时居中(什么也不画),
	 * 自适应布局下图片已和区域一样大时不必缩放, 按居中画.
	 *
	 * @return 画图用的布局
	 */
	public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
		if (image == null) {
			return Style.IMAGE_CENTER;
		}
		// Waits for loading so the sizes below are real, not -1 for an image still loading.
		GraphHelper.waitForImage(image);
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		if (imageWidth <= 0 || imageHeight <= 0) {
			return Style.IMAGE_CENTER;
		}
		// For example, a 40x20 image in a 40x20 area under IMAGE_ADJUST is drawn as IMAGE_CENTER,
		// with no scaling.
		if (layout == Style.IMAGE_ADJUST && imageWidth == width && imageHeight == height) {
			return Style.IMAGE_CENTER;
		}
		return layout;
	}
}
