/*
 * Holds a result formula together with its report and cell, with no setters. ScriptUtils adds one
 * entry per result-formula evaluation when the calculator carries a RES_FM_LIST, and
 * resetResultFormulaState later walks that list.
 */
package com.fr.report.core.utils;

import com.fr.base.ResultFormula;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;

public class RFRC {
    private ResultFormula resultFormula;
    private Report currentReport;
    private CellElement ce;

    public CellElement getCe() {
        return ce;
    }

    public RFRC(ResultFormula resultFormula, Report currentReport, CellElement ce) {
        this.resultFormula = resultFormula;
        this.currentReport = currentReport;
        this.ce = ce;
    }

    public ResultFormula getResultFormula() {
        return resultFormula;
    }

    public Report getCurrentReport() {
        return currentReport;
    }
}
