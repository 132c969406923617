package com.fr.report.core.element;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;

/**
 * Marks its cell as newly inserted, and picks its owner from the template box shared through a
 * static field.
 */
public class InsertCellElement extends WriteCellElement2 {

	private static final long serialVersionUID = 1L;

	InsertCellElement(Object value, ReportBox expandElement) {
		super(value, expandElement);
		super.setNewInsert(true);
	}

	/**
	 * 插入策略为默认时返回自身的值, 否则返回模板单元格的值
	 *
	 * @return Owner
	 */
	public Object getOwner() {
		// Reads the static FormulaRowComparator.templateBox, which must be set before this call;
		// when the template has no insert-policy attribute, the template value is returned.
		TemplateCellElement te = FormulaRowComparator.templateBox.getTemplateCellElement();
		if(te.getCellInsertPolicyAttr() != null && CellInsertPolicyAttr.INSERT_POLICY_DEFAULT.equals(te.getCellInsertPolicyAttr().getInsertPolicy())) {
			return getValue();
		}
        return te.getValue();
    }
}
