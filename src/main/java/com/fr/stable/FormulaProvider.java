package com.fr.stable;

import com.fr.base.MOD_COLUMN_ROW;

/**
 * A formula held as a value.
 */
public interface FormulaProvider {

	/**
	 * The formula's expression without its leading "=".
	 */
	public String getPureContent();

	/**
	 * The value that stands for the formula where a template's current value is written over.
	 */
	public Object getResultForCurrentValue();

	/**
	 * Whether the result is kept in the result report in place of the formula.
	 */
	public boolean isReserveInResult();

	/**
	 * The counterpart of isReserveInResult: true keeps the result in place of the formula.
	 */
	public void setReserveInResult(boolean isReserveInResult);

	public boolean isEmpty();

	/**
	 * Whether the value is a calculated result rather than a formula to calculate.
	 */
	public boolean isResult();

	/**
	 * Moves the cells the formula refers to, as rows or columns are inserted or removed.
	 */
	public void modColumnRow(MOD_COLUMN_ROW mcr);
}
