/*
 * Template cell contract adding expansion and insert-policy attributes to present, highlight and
 * widget support. DefaultTemplateCellElement reads and writes both attributes in XML.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;

/**
 * 模板中的单元格: 带扩展属性和填报插入策略.
 */
public interface TemplateCellElement extends CellElement, DynamicAttrElem {

	public CellExpandAttr getCellExpandAttr();

	public void setCellExpandAttr(CellExpandAttr cellExpandAttr);

	public CellInsertPolicyAttr getCellInsertPolicyAttr();

	public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
