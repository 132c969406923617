/*
 * Template cell area whose add, remove and lookup methods take and return TemplateCellElement;
 * AbstractElementCase implements the same operations for plain CellElement.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

/**
 * 模板的单元格区域.
 */
public interface TemplateElementCase extends ElementCase {

	public void addCellElement(TemplateCellElement cellElement);

	/**
	 * @param overwrite 是否先移除区域里原有的单元格
	 */
	public void addCellElement(TemplateCellElement cellElement, boolean overwrite);

	public boolean removeCellElement(TemplateCellElement cellElement);

	public TemplateCellElement getTemplateCellElement(int column, int row);

	public TemplateCellElement removeTemplateCellElement(int column, int row);
}
