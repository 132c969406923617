/*
 * Turns references inside formulas into values: a plain cell range on the current sheet, a range
 * qualified by a sheet name, or a dataset function call. A range lookup collects every existing
 * cell inside its bounds and passes each value to the subclass hook dealWithValue, which decides
 * whether formulas are read as stored or recomputed. The current sheet comes from the calculator's
 * Report attribute, so that attribute has to be set before evaluation.
 */
package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.core.element.RangeUtils;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CellValueNameSpace extends AbstractNameSpace {

    /**
     * Returns null when the value is of another type, when the Report attribute is null, or when
     * no sheet in the book has the given name.
     */
    public Object getVariable(Object value, CalculatorProvider cal) {
        // 常规范围
        if (value instanceof ColumnRowRange) {
            Report report = (Report) cal.getAttribute(Report.class);
            return this.getColumnRowRangeValue(report, (ColumnRowRange) value, cal);
        } else if (value instanceof SheetIntervalLiteral) {
            // 关联范围
            SheetIntervalLiteral sheetIntervalLiteral = (SheetIntervalLiteral) value;
            // Only a range atom is handled here. Sheet names are compared exactly with equals, and
            // the first sheet whose name matches is used.
            if (sheetIntervalLiteral.getSheetAtom() instanceof ColumnRowRange) {
                Report report = (Report) cal.getAttribute(Report.class);
                Report tmpReport;
                if (report != null) {
                    FineBook book = report.getBook();
                    int count = book.getReportCount();
                    for (int i = 0; i < count; i++) {
                        if (book.getReportName(i).equals(sheetIntervalLiteral.getSheetName())) {
                            tmpReport = book.getReport(i);
                            return this.getColumnRowRangeValue(tmpReport, (ColumnRowRange) sheetIntervalLiteral.getSheetAtom(), cal);
                        }
                    }
                }
            }
        } else if (value instanceof DatasetFunctionCall) {
            Report report = (Report) cal.getAttribute(Report.class);
            // Dataset functions are resolved only on a calculable result sheet whose
            // ReportElementContext is non-null; in any other case the method falls through to
            // null.
            if (report instanceof CalculatableResWorkSheet) {
                ReportElementContext se = (ReportElementContext) ((CalculatableResWorkSheet) report).getSE();
                if (se != null) {
                    return se.new DatasetFunctionResolver().resolveDatasetFunction((DatasetFunctionCall) value);
                }
            }
        }

        return null;
    }

    private Object getColumnRowRangeValue(Report report, ColumnRowRange value, CalculatorProvider cal) {
        if (report == null || value == null) {
            return null;
        }
        // A first bound equal to Integer.MAX_VALUE ends the lookup with null, without scanning the
        // sheet.
        int[] bounds = RangeUtils.getBounds(value);
        if (bounds[0] == Integer.MAX_VALUE) {
            return null;
        }
        // The report is cast to ECReport, so range lookups require that type. Cells whose isExist
        // is false are skipped and add nothing to the result.
        Iterator it = ((ECReport) report).intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
        List list = new ArrayList();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            if (!ce.isExist()) {
                continue;
            }
            Object cellValue = ce.getValue();
            Object v = dealWithValue(cal, report, ce, cellValue);
            list.add(v);
        }
        // The shape of the result depends on the count: no cells gives Primitive.NULL, one cell
        // gives its bare value, and more cells give an FArray in iteration order. For example,
        // three existing cells in A1:A3 give an FArray of three. A single null value also becomes
        // Primitive.NULL.
        Object returnValue;
        if (list.size() == 0) {
            returnValue = Primitive.NULL;
        } else if (list.size() == 1) {
            returnValue = list.get(0);
        } else {
            returnValue = new FArray(list);
        }
        return returnValue == null ? Primitive.NULL : returnValue;
    }

    protected abstract Object dealWithValue(CalculatorProvider cal, Report report, CellElement cellElement, Object value);
}
