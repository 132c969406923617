/*
 * Rectangle given by start and end positions plus column and row spans, collecting expandable
 * cells that are appended in batches.
 */
package com.fr.report.core.element;

public final class CellBlock {

    ExpandableCell[] cells;
    int startColumn;
    int startRow;
    int endColumn;
    int endRow;
    int columnSpan;
    int rowSpan;

    CellBlock(int startColumn, int startRow, int endColumn, int endRow,
            int columnSpan, int rowSpan) {
        super();
        this.startColumn = startColumn;
        this.startRow = startRow;
        this.endColumn = endColumn;
        this.columnSpan = columnSpan;
        this.endRow = endRow;
        this.rowSpan = rowSpan;
    }

    /**
     * The first batch is kept as the given array itself; each later batch is copied into a new
     * array after the old cells, e.g. 3 cells plus 2 gives 5.
     */
    void addCells(ExpandableCell[] value) {
        if (cells == null) {
            cells = value;
            return;
        }
        ExpandableCell[] oc = cells;
        cells = new ExpandableCell[oc.length + value.length];
        System.arraycopy(oc, 0, cells, 0, oc.length);
        for (int i = 0; i < value.length; i++) {
            cells[i + oc.length] = value[i];
        }
    }

    public String toString() {
        // Throws NullPointerException if no cells were ever added, because cells.length is read.
        return new StringBuffer().append(cells.length).append("*").append("[").append(startColumn).append(",").append(
                startRow).append("]").append('\u2605').append("[").append(
                endColumn).append(",").append(endRow).append(",").append(
                columnSpan).append(",").append(rowSpan).append("]").toString();
    }
}
