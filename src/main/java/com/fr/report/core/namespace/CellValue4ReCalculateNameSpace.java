/*
 * Makes sure a cell's result formula has been computed before its value is read, so a formula that
 * refers to that cell sees a current result. The parent range lookup calls dealWithValue once for
 * each existing cell in the referenced range, and this single shared instance supplies that hook.
 */
package com.fr.report.core.namespace;

import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.stable.script.CalculatorProvider;

public class CellValue4ReCalculateNameSpace extends CellValueNameSpace {
    public static CellValue4ReCalculateNameSpace SC = new CellValue4ReCalculateNameSpace();

    public static CellValue4ReCalculateNameSpace getInstance() {
        return SC;
    }

    private CellValue4ReCalculateNameSpace() {
    }

    /**
     * Values that are not a ResultFormula pass through unchanged. An unexecuted ResultFormula is
     * evaluated in transfer mode with the calculator's data source, then flagged as executed, so
     * later reads reuse the stored result until the flag is reset.
     */
    protected Object dealWithValue(CalculatorProvider cal, Report report, CellElement cellElement, Object value) {
        if (value instanceof ResultFormula) {
            ResultFormula rf = (ResultFormula) value;
            if (!rf.isExecuted()) {
                // 重新执行
                ScriptUtils.executeCellElementResultFormula(cal, rf, report, (TableDataSource) cal.getAttribute(TableDataSource.class), cellElement, true);
            }
            // 设置为已经执行
            rf.setExecuted();
            return rf.getResult();
        }
        return value;
    }
}
