package com.fr.report.core.element;

import com.fr.stable.ColumnRow;

/**
 * Works out a span count and the positions of cells across an expanded range.
 */
interface RangeResolver {
    int resolveSpan(CellArea range, CellArea expandRange);

    ColumnRow[] resolveRows(CellArea rect1, CellArea expandRange, CellArea rect2, CellArea rect3);
}
