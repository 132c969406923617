/*
 * Form result area whose lookup, add with optional overwrite and removal by cell or position take
 * and return FormCellElement instead of CellElement.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.FormCellElement;

/**
 * 表单结果的单元格区域.
 */
public interface FormElementCase extends ResultElementCase {

	public FormCellElement getFormCellElement(int column, int row);

	public void addCellElement(FormCellElement cellElement);

	public void addCellElement(FormCellElement cellElement, boolean overwrite);

	public boolean removeCellElement(FormCellElement cellElement);

	public FormCellElement removeFormCellElement(int column, int row);
}
