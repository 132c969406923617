package com.fr.report.core.element;

import com.fr.report.cell.CellElement;

/**
 * One end of a formula relation: a cell and the index of the sheet that holds it. Two entries are
 * equal when they name the same cell object on the same sheet.
 */
public class RelationEntry {

	private int sheetIndex;
	private CellElement cellElement;

	public RelationEntry(int sheetIndex, CellElement cellElement) {
		this.sheetIndex = sheetIndex;
		this.cellElement = cellElement;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public CellElement getCellElement() {
		return cellElement;
	}

	public boolean equals(Object obj) {
		// Compares the cell by identity, so two separate but equal cells on the same sheet are
		// different entries.
		return obj instanceof RelationEntry && ((RelationEntry) obj).sheetIndex == sheetIndex
				&& ((RelationEntry) obj).cellElement == cellElement;
	}

	public int hashCode() {
		// Uses the identity hash so that it agrees with the identity comparison in equals.
		return sheetIndex * 31 + System.identityHashCode(cellElement);
	}

	public String toString() {
		return "[" + sheetIndex + ":" + cellElement + "]";
	}
}
