/*
 * Mutable rectangle of grid cells whose min and max column and row are inclusive bounds.
 * emptyBounds starts inverted at the int extremes, so the first expandTo or unionAll adopts the
 * other area's bounds exactly.
 */
package com.fr.report.core.element;

import java.util.Collection;

public class CellArea {

	public int minColumn;
	public int minRow;
	public int maxColumn;
	public int maxRow;

	public CellArea(int minColumn, int minRow, int maxColumn, int maxRow) {
		super();
		this.minColumn = minColumn;
		this.minRow = minRow;
		this.maxColumn = maxColumn;
		this.maxRow = maxRow;
	}

	public void expandTo(CellArea other) {
		// A null area leaves the bounds unchanged.
		if (other == null) {
			return;
		}
		minColumn = Math.min(minColumn, other.minColumn);
		minRow = Math.min(minRow, other.minRow);
		maxColumn = Math.max(maxColumn, other.maxColumn);
		maxRow = Math.max(maxRow, other.maxRow);
	}
	
	public static CellArea emptyBounds() {
		return new CellArea(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	public CellArea unionAll(Collection cs) {
		// Every element must be a CellArea or ClassCastException is thrown; null elements are
		// skipped by expandTo, and this area is returned for chaining.
		for (CellArea c: (Collection<CellArea>)cs) {
            expandTo(c);
        }
		return this;
	}

	
    public String toString() {
        return new StringBuffer().append("{[").append(minColumn).append('\u2192').append(maxColumn)
                .append("],[").append(minRow).append('\u2193').append(maxRow).append("]}").toString();
    }

}
