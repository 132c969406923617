package com.fr.stable;

/**
 * Sizes of the sheets of the Excel formats: an exported sheet that is larger is split.
 */
public interface ExportConstants {

	/** Rows in a sheet of the Excel 97-2003 format. */
	public static final int MAX_ROWS = 65536;

	/** Columns in a sheet of the Excel 97-2003 format. */
	public static final int MAX_COLS = 256;

	/** Rows in a sheet of the Excel 2007 format. */
	public static final int MAX_ROWS_2007 = 1048576;

	/** Columns in a sheet of the Excel 2007 format. */
	public static final int MAX_COLS_2007 = 16384;
}
