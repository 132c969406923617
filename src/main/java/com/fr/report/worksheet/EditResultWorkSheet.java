/*
 * Result sheet made of edit cells: EditCellCaseCreator supplies both the creator passed to the
 * result block and the default cell element.
 */
package com.fr.report.worksheet;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.EditCellCaseCreator;

public class EditResultWorkSheet extends AbstractResECWorkSheet {

	protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
		return EditCellCaseCreator.getInstance();
	}

	protected CellElement createDefaultCellElementCase() {
		return new EditCellCaseCreator.EditCellELement();
	}
	
}
