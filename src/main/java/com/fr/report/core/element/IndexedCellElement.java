/*
 * Pairs a cell with an integer index for use as a set key; two pairs are equal only with the same
 * index and the very same cell instance.
 */
package com.fr.report.core.element;

import com.fr.report.cell.CellElement;

public class IndexedCellElement {

    private int index;
    private CellElement cellElement;

    public IndexedCellElement(int index, CellElement cellElement) {
        this.index = index;
        this.cellElement = cellElement;
    }

    public int getIndex() {
        return index;
    }

    public CellElement getCellElement() {
        return cellElement;
    }

    public boolean equals(Object obj) {
        return ((obj instanceof IndexedCellElement)
                && ((IndexedCellElement) obj).index == index && ((IndexedCellElement) obj).cellElement == cellElement);
    }

    public int hashCode() {
        // Throws NullPointerException for a null cell; equal pairs share index and cell instance,
        // so they hash alike.
        return this.index + 89 * (this.cellElement.hashCode());
    }
}
