/*
 * Reads cell values as they currently stand: a Formula yields its stored result without being
 * evaluated again, and any other value is returned unchanged. One shared instance serves as the
 * hook for the parent's range lookup.
 */
package com.fr.report.core.namespace;

import com.fr.base.Formula;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.stable.script.CalculatorProvider;

/**
 * 根据Formula获取单元格值的命名空间
 */
public class SimpleCellValueNameSpace extends CellValueNameSpace {
    private static SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    private SimpleCellValueNameSpace() {
    }

    /**
     * Unlike the recalculating variant, this never runs the formula, so the value returned is
     * whatever getResult holds at that moment.
     */
    protected Object dealWithValue(CalculatorProvider cal, Report report, CellElement cellElement, Object value) {
        if (value instanceof Formula) {
            Formula f = (Formula) value;
            return f.getResult();
        }
        return value;
    }
}
