/*
 * Pairs a start and an end DateKey exactly as passed, without checking their order.
 */
package com.fr.bi.cube.engine.index.base;

public class DateKeyRange {
    private DateKey start;
    private DateKey end;

    public DateKeyRange(DateKey start, DateKey end) {
        this.start = start;
        this.end = end;
    }

    public DateKey getStart() {
        return start;
    }

    public DateKey getEnd() {
        return end;
    }


}
