package com.fr.stable;

import java.io.Serializable;

/**
 * The address of a cell: its column and row, both counted from 0. Written as in a
 * spreadsheet, "A1" is column 0, row 0; "AA10" is column 26, row 9.
 * ColumnRows are immutable.
 */
public final class ColumnRow implements Serializable, ColumnRowRelated {

	/** What a text that is no cell address gives. */
	private static final ColumnRow ERROR = new ColumnRow(-1, -1);

	public final int column;
	public final int row;

	private ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public static ColumnRow valueOf(int column, int row) {
		// A new object on each call; compare with equals, not ==.
		return new ColumnRow(column, row);
	}

	/**
	 * The cell of an address such as "A1", "b12" or "$C$3"; ERROR when the text is no address.
	 */
	public static ColumnRow valueOf(String address) {
		if (address == null) {
			return ERROR;
		}
		String text = address.trim();
		int len = text.length();
		int i = 0;
		// At most one '$' before the letters and one before the digits, as in "$C$3".
		if (i < len && text.charAt(i) == '$') {
			i++;
		}
		int column = 0;
		int start = i;
		// ASCII letters only; Character.isLetter alone would accept letters such as 'é'. Letters
		// count from 1 with no zero: "AA" is 1 * 26 + 1 = 27.
		while (i < len && Character.isLetter(text.charAt(i)) && text.charAt(i) < 128) {
			int digit = Character.toUpperCase(text.charAt(i)) - 'A' + 1;
			// A column or row too large for an int gives ERROR rather than wrapping round.
			if (column > (Integer.MAX_VALUE - digit) / 26) {
				return ERROR;
			}
			column = column * 26 + digit;
			i++;
		}
		if (i == start) {
			return ERROR;
		}
		if (i < len && text.charAt(i) == '$') {
			i++;
		}
		int rowStart = i;
		int row = 0;
		while (i < len && Character.isDigit(text.charAt(i)) && text.charAt(i) < 128) {
			int digit = text.charAt(i) - '0';
			if (row > (Integer.MAX_VALUE - digit) / 10) {
				return ERROR;
			}
			row = row * 10 + digit;
			i++;
		}
		// Digits are needed, nothing may follow them, and the row starts at 1: "A", "A0" and "A1x"
		// give ERROR.
		if (i == rowStart || i != len || row < 1) {
			return ERROR;
		}
		// Both were counted from 1 while parsing; the cell counts from 0.
		return new ColumnRow(column - 1, row - 1);
	}

	/**
	 * True for a cell address that points to a cell: not null, column and row not negative.
	 */
	public static boolean validate(ColumnRow cr) {
		return cr != null && cr.column >= 0 && cr.row >= 0;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * A value that is a cell address refers to that cell.
	 */
	public ColumnRow[] getRelatedColumnRows() {
		return new ColumnRow[]{this};
	}

	/**
	 * The letters of a column: 0 is "A", 25 is "Z", 26 is "AA".
	 */
	private static String columnToString(int column) {
		StringBuffer sb = new StringBuffer();
		int n = column + 1;
		while (n > 0) {
			// One is taken off before % and / because the letters have no zero: column 26 gives n
			// 27, then 'A' and n 1, then 'A', so "AA".
			int rem = (n - 1) % 26;
			sb.insert(0, (char) ('A' + rem));
			n = (n - 1) / 26;
		}
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnRow)) {
			return false;
		}
		ColumnRow cr = (ColumnRow) obj;
		return cr.column == column && cr.row == row;
	}

	public int hashCode() {
		return column * 31 + row;
	}

	/**
	 * The address as "A1"; an empty string for a cell that is not valid.
	 */
	public String toString() {
		// ERROR and negative cells print empty, so toString gives no text for them.
		if (!validate(this)) {
			return StringUtils.EMPTY;
		}
		return columnToString(column) + (row + 1);
	}
}
