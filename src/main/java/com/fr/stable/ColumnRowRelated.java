package com.fr.stable;

/**
 * A value that refers to cells.
 */
public interface ColumnRowRelated {

	/**
	 * The cells the value refers to.
	 */
	public ColumnRow[] getRelatedColumnRows();
}
