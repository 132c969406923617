package com.fr.stable.unit;

/**
 * A length given in the pixels of older files and of Excel column widths: pixels of a 96 dpi
 * screen.
 */
public class OLDPIX extends UNIT {

	public static final int OLD_RESOLUTION = 96;

	public OLDPIX(int pix) {
		// 914400 / 96 is exactly 9525 FU a pixel, so 19 px give 180975 FU.
		super((long) pix * (FU_PER_INCH / OLD_RESOLUTION));
	}

	public String toString() {
		return toPixI(OLD_RESOLUTION) + "px";
	}
}
