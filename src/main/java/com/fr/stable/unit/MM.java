package com.fr.stable.unit;

/**
 * A length given in millimetres.
 */
public class MM extends UNIT {

	/** FU in a millimetre: an inch is 25.4 mm. */
	public static final long FU_PER_MM = 36000L;

	public MM(float mm) {
		// Rounded to whole FU: 2.5 mm gives 90000 FU.
		super(Math.round((double) mm * FU_PER_MM));
	}

	public String toString() {
		return toMMValue4Scale2() + "mm";
	}
}
