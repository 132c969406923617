/*
 * Callback that AnalyUtils.recalculate calls for each result formula not yet executed. It receives
 * the prepared calculator, the report, the book and the cell, and decides how to evaluate the
 * formula.
 */
package com.fr.report.analysis.core;

import com.fr.base.ResultFormula;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;

/**
 * 重算结果报表时, 每个结果公式由报表自己决定怎样算.
 */
public interface AnalyCellElementExecuteAdapter {

	public void executeCellElementResultFormula(Calculator cal, ResultFormula formula, Report contextReport, FineBook book,
			ResultCellElement cellElement);
}
