/*
 * Builds a one-sheet template with text, number, formula and merged cells, and calculates it with
 * no parameters. Each call to either method starts from a new template, so callers share no
 * workbook.
 */
package com.fr.io;

import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;

import java.util.HashMap;

/**
 * The small template the export tests calculate:
 * <pre>
 *   Name  | Score | Double      (C2 is the formula =B2*2)
 *   Tom   | 90    | 180
 *   Total (A3:C3 merged)
 * </pre>
 */
public class ExportTestBooks {

	public static WorkBook template() {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Name"));
		sheet.addCellElement(new DefaultTemplateCellElement(1, 0, "Score"));
		sheet.addCellElement(new DefaultTemplateCellElement(2, 0, "Double"));
		sheet.addCellElement(new DefaultTemplateCellElement(0, 1, "Tom"));
		// Cells are placed by column and then row, so (1, 1) is B2, the cell the formula in (2, 1)
		// reads.
		sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Integer(90)));
		sheet.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=B2*2")));
		sheet.addCellElement(new DefaultTemplateCellElement(0, 2, 3, 1, "Total"));
		book.addReport("Scores", sheet);
		return book;
	}

	public static ResultWorkBook calculated() {
		// The empty map supplies no parameters, and the template above uses none.
		return template().execute(new HashMap());
	}
}
