package com.fr.stable.unit;

/**
 * Lengths the layout starts from.
 */
public interface UNITConstants {

	/** Height of a row that sets none: 19 pixels of a 96 dpi screen. */
	public static final UNIT DEFAULT_ROW_HEIGHT = new OLDPIX(19);

	/** Width of a column that sets none: 72 pixels of a 96 dpi screen. */
	public static final UNIT DEFAULT_COL_WIDTH = new OLDPIX(72);

	/** How far apart two edges may be and still count as touching. */
	public static final UNIT DELTA = new OLDPIX(1);
}
