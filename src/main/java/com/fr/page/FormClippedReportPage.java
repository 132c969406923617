/*
 * Clipped element-case page for form reports. It builds export cells from form cells, and the
 * superclass receives zero top and bottom space.
 */
package com.fr.page;

import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.cell.cellattr.FormPageExportCellElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

public class FormClippedReportPage extends ClippedECPage {

	public FormClippedReportPage(ResultReport source_report, ResultElementCase source_ec, int start_row,
			PaperSetting pagesetting, FT[] cut_row_fts, FT[] cut_column_fts, UNIT top_space, UNIT bottom_space,
			int current_page_index, int total_page_count) {
		// The top_space and bottom_space arguments are not passed on; UNIT.ZERO is given for both.
		super(source_report, source_ec, start_row, pagesetting, cut_row_fts, cut_column_fts, UNIT.ZERO, UNIT.ZERO,
				current_page_index, total_page_count);
	}

	/**
	 * The cell must be a FormCellElement, or the cast throws ClassCastException.
	 */
	protected PageExportCellElement createPageExportCellElement(CellElement ce,
			int paper_cell_row, int paper_cell_column, int stack_row_span, int stack_column_span) {
		return new FormPageExportCellElement((FormCellElement)ce, paper_cell_row, paper_cell_column, stack_row_span, stack_column_span);
	}
	
	
	
}
