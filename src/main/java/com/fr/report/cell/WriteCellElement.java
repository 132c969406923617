/*
 * Fill-in result cell contract adding the original value, row and column deletion flags and an
 * insert policy to the present, highlight and widget attributes. AbstractWriteCellElement keeps
 * these in fields and in the optional attributes.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellInsertPolicyAttr;

/**
 * 填报结果中的单元格: 记着填报前的原值和是否被删除.
 */
public interface WriteCellElement extends ResultCellElement, DynamicAttrElem, PresentValueElem {

	/**
	 * 第一次修改之前的值, 没有修改过时为Constants.INIT_NULL
	 */
	public Object getOriValue();

	public void setOriValue(Object oriValue);

	public boolean isDel();

	public void setDel(boolean del);

	/**
	 * 删除的是列(而不是行)
	 */
	public boolean isColDel();

	public void setColDel(boolean colDel);

	public CellInsertPolicyAttr getCellInsertPolicyAttr();

	public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
