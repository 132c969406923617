/*
 * Header or footer element holding an image, whose size scales from its 96 dpi pixel size to the
 * requested resolution.
 */
package com.fr.main.headerfooter;

import com.fr.base.BaseUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Dimension2D;

/**
 * 图片元素, 按图片原来的像素大小画(96dpi下).
 */
public class ImageHFElement extends AbstractHFElement {

	private static final int IMAGE_RESOLUTION = 96;

	/**
	 * The field is transient, so Java serialization drops the image; the XML path writes it
	 * separately.
	 */
	private transient Image image;

	public ImageHFElement() {
	}

	public ImageHFElement(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Dimension2D getSize(int resolution) {
		if (image == null) {
			return new Dimension(0, 0);
		}
		// For example, a 96-pixel-wide image at resolution 192 gets width 192; integer division
		// truncates.
		return new Dimension(image.getWidth(null) * resolution / IMAGE_RESOLUTION,
				image.getHeight(null) * resolution / IMAGE_RESOLUTION);
	}

	public boolean equals(Object o) {
		return o instanceof ImageHFElement && BaseUtils.imageEquals(image, ((ImageHFElement) o).image);
	}

	public int hashCode() {
		return 2;
	}

	public String toString() {
		return ReportHF.IMAGE_HEADER_FOOTER;
	}
}
