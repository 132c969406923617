/*
 * Mutable row count that starts at zero and grows by one or by n.
 */
package com.fr.bi.cube.engine.index.base;

/**
 * 记录行数。
 */
public class Counter {
    private int row = 0;

    public void addRow() {
        row++;
    }

    public void addRow(int n) {
        row += n;
    }


    public int getRowCount() {
        return row;
    }

}
