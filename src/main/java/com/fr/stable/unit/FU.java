package com.fr.stable.unit;

/**
 * A length given in FU, the finest unit.
 */
public class FU extends UNIT {

	public FU(long fu) {
		super(fu);
	}

	public static FU getInstance(long fu) {
		return new FU(fu);
	}

	/**
	 * The length of the given number of pixels at the given resolution (dots per inch).
	 */
	public static FU valueOfPix(int pix, int resolution) {
		// Rounded to the nearest FU: 10 pixels at 96 dpi give 10 * 914400 / 96 = 95250 FU.
		return new FU(Math.round((double) pix * FU_PER_INCH / resolution));
	}
}
