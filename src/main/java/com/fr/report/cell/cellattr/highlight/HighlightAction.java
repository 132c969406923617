/*
 * Defines a highlight effect that can be applied to a cell. action applies the effect using a
 * Calculator, and analyzeCorrelative passes whatever the effect references to the given analysis
 * tools for a cell position.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

public interface HighlightAction extends XMLable {
    /**
     * action
     * @param cellEle
     *            单元格
     * @param cal
     *            计算器
     */
    void action(CellElement cellEle, Calculator cal);

    /**
     * 分析Action
     * @param cp,counter
     *            计算器
     */
    void analyzeCorrelative(CalculatorProvider cp, ExTool counter, ColumnRow columnRow);

}
