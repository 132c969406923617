/*
 * Formula namespace that resolves dollar-prefixed cell references to the values of the matching
 * cells in cellMap.
 */
package com.fr.report.core.element;

import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class CellValueNameSpace extends AbstractNameSpace {
	private Map cellMap;
	private ReportElementContext analysisReport;

	public CellValueNameSpace(Map cellMap, ReportElementContext ar) {
		super();
		this.cellMap = cellMap;
		this.analysisReport = ar;
	}

	public Object getVariable(Object cellKey, CalculatorProvider cal) {
		// Matches a dollar sign, one or more non-digit word characters, then digits; e.g. $B12
		// looks up B12, while any other key gives null.
		if (cellKey instanceof String && ((String) cellKey).matches("\\$[\\w&&\\D]+\\d+")) {
			return CellElementValueConverter.cv_of_ce_array(
					this.analysisReport.findCells(ColumnRow.valueOf(((String) cellKey).substring(1)), this.cellMap), false);
		}
		return null;
	}
}
