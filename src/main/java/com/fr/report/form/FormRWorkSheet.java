/*
 * A result worksheet whose cells are form cell elements. Lookups and removals use the inherited
 * worksheet storage and cast the result to the form or result cell type, while new default cells
 * and their creator come from the form cell classes.
 */
package com.fr.report.form;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultFormCellElement;
import com.fr.report.cell.FormCellCaseCreator;
import com.fr.report.cell.FormCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.worksheet.AbstractResECWorkSheet;

public class FormRWorkSheet
        extends AbstractResECWorkSheet
        implements FormECReport {
    /**
     * The cast throws ClassCastException if the stored cell is not a ResultCellElement; a null
     * lookup result passes through the cast unchanged.
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) super.getCellElement(column, row);
    }

    public void addCellElement(FormCellElement ce) {
        super.addCellElement(ce);
    }

    public void addCellElement(FormCellElement ce, boolean isAddTemplate) {
        super.addCellElement(ce, isAddTemplate);
    }

    public FormCellElement getFormCellElement(int column, int row) {
        return (FormCellElement) super.getCellElement(column, row);
    }

    public boolean removeCellElement(FormCellElement ce) {
        return super.removeCellElement(ce);
    }

    public FormCellElement removeFormCellElement(int column, int row) {
        return (FormCellElement) super.removeCellElement(column, row);
    }

    /**
     * Returns the shared form cell creator from getInstance rather than a new object.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return FormCellCaseCreator.getInstance();
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultFormCellElement();
    }
}
