package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One dimension of a layered reference, written CELL:INDEX inside the brackets of A1[...]. op is
 * ABSOLUTE for "B1:2" (or "B1:!-2", a level counted from the end), ADD for "B1:+1" and SUBTRACT
 * for "B1:-1", which move from the current level of B1.
 */
public class LocationDim {

    public static final int ABSOLUTE = 0;
    public static final int ADD = 1;
    public static final int SUBTRACT = 2;

    private ColumnRow columnrow;
    private int op;
    private int index;

    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // ADD and SUBTRACT print index after their own sign, so index holds the distance, not a
        // signed step.
        if (op == ADD) {
            return columnrow + ":+" + index;
        }
        if (op == SUBTRACT) {
            return columnrow + ":-" + index;
        }
        // An absolute index below zero counts from the end and gets a "!": index -2 gives
        // "B1:!-2".
        return columnrow + ":" + (index < 0 ? "!" : "") + index;
    }
}
