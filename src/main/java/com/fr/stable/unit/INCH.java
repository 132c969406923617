package com.fr.stable.unit;

/**
 * A length given in inches.
 */
public class INCH extends UNIT {

	public INCH(float inch) {
		// Rounded to whole FU through double: 1.5 in gives 1371600 FU.
		super(Math.round((double) inch * FU_PER_INCH));
	}

	public String toString() {
		return toINCHValue4Scale3() + "in";
	}
}
