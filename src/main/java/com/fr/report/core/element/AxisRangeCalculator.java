/*
 * Range resolver that repeats a column area axisIndex times below an up area, computing the target
 * position of each copy and inserting the matching rows into the report's cell grid.
 */
package com.fr.report.core.element;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * 根据追加的内容重设行索引
 */
public class AxisRangeCalculator extends AbstractAxisSetting {

    private ReportElementContext analysisReport;

    public AxisRangeCalculator(boolean ascending, int axisIndex,
            ReportElementContext analysisReport) {
        super(ascending, axisIndex);
        this.analysisReport = analysisReport;
    }

    @Override
    public ColumnRow[] resolveRows(CellArea row, CellArea col,
            CellArea left, CellArea up) {
        // Row of copy i is left.maxRow + (ii-1)*upHeight + col.minRow - up.minRow + 1. Example:
        // ascending, left.maxRow 4, up rows 2..3, col.minRow 3 gives rows 4 and 6. Descending uses
        // ii = i+1, which shifts every copy down by one up-area height.
        ColumnRow[] rows = new ColumnRow[axisIndex];
        for (int i = 0; i < axisIndex; i++) {
            int ii = ascending ? i : i + 1;
            rows[i] = ColumnRow.valueOf(row.minColumn, left.maxRow + (ii - 1)
                    * (up.maxRow + 1 - up.minRow) + col.minRow - up.minRow + 1);
        }
        return rows;
    }

    @Override
    public int resolveSpan(CellArea up, CellArea col) {
        // Inserts axisIndex copies of rows col.minRow through col.maxRow at up.maxRow, or one row
        // later when descending; the grid's return value is the span.
        return analysisReport.getCellGrid().insertRowIndexes(
                up.maxRow + (ascending ? 0 : 1),
                IntList.range(col.minRow, col.maxRow + 1), axisIndex);
    }
}
