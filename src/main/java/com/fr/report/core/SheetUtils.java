package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.Iterator;

/**
 * Helpers over the cells of one template sheet.
 */
public class SheetUtils {

	private SheetUtils() {
	}

	/**
	 * Fills in the parents that a cell leaves to default. The nearest cell to the left in the same
	 * row that expands top to bottom (direction 0) becomes the left parent; the nearest cell above
	 * in the same column that expands left to right (direction 1) becomes the up parent. A cell
	 * without an expand attribute gets a default one, so every cell carries its parents afterwards.
	 *
	 * @param ec the template sheet
	 */
	public static void calculateDefaultParent(TemplateElementCase ec) {
		// Cells come in row order, so cells to the left and above already carry an attribute when
		// a cell looks for its parents.
		Iterator it = ec.cellIterator();
		while (it.hasNext()) {
			TemplateCellElement cell = (TemplateCellElement) it.next();
			CellExpandAttr attr = cell.getCellExpandAttr();
			if (attr == null) {
				attr = new CellExpandAttr();
				cell.setCellExpandAttr(attr);
			}
			if (attr.isLeftParentDefault()) {
				attr.setLeftParentColumnRow(findDefaultParent(ec, cell, true));
			}
			if (attr.isUpParentDefault()) {
				attr.setUpParentColumnRow(findDefaultParent(ec, cell, false));
			}
		}
	}

	private static ColumnRow findDefaultParent(TemplateElementCase ec, TemplateCellElement cell, boolean left) {
		int direction = left ? 0 : 1;
		// Scans outward from the next position toward 0; the nearest match wins, and null when
		// none matches.
		for (int i = (left ? cell.getColumn() : cell.getRow()) - 1; i >= 0; i--) {
			TemplateCellElement parent = left ? ec.getTemplateCellElement(i, cell.getRow()) : ec.getTemplateCellElement(cell.getColumn(), i);
			// A merged cell sits at every position it covers, so its own slots are skipped.
			if (parent == null || parent == cell) {
				continue;
			}
			CellExpandAttr parentAttr = parent.getCellExpandAttr();
			if (parentAttr != null && parentAttr.getDirection() == direction) {
				// The parent's top-left is returned, whichever of its slots it was found in.
				return ColumnRow.valueOf(parent.getColumn(), parent.getRow());
			}
		}
		return null;
	}
}
