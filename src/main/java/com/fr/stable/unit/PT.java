package com.fr.stable.unit;

/**
 * A length given in points, 72 to the inch.
 */
public class PT extends UNIT {

	/**
	 * Exactly 12700, as 914400 divides by 72 with no remainder.
	 */
	public static final long FU_PER_PT = FU_PER_INCH / 72;

	public PT(float pt) {
		super(Math.round((double) pt * FU_PER_PT));
	}

	/**
	 * Points to pixels of a device of the given resolution (dots per inch).
	 */
	public static double pt2pix(double pt, int resolution) {
		return pt * resolution / 72.0;
	}

	public String toString() {
		// Not rounded: 10.5 pt is stored as 133350 FU and prints "10.5pt".
		return (double) toFU() / FU_PER_PT + "pt";
	}
}
