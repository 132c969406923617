/*
 * Supplies the shared cell base with page-preview attribute keys for the hyperlink group, display
 * settings and page settings. Saved values are handed back untouched, since a preview result
 * already holds computed values.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;

/**
 * 分页预览结果中的单元格: 只带超链, 显示和分页属性.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {

	protected CellElementAttribute getNameHyperLinkGroupAttr() {
		return PageCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	protected CellElementAttribute getCellGUIAttrAttr() {
		return PageCellElementAttribute.CELLGUIATTR;
	}

	protected CellElementAttribute getPageAttr() {
		return PageCellElementAttribute.PAGE;
	}

	/**
	 * 结果里保存的是算好的值, 原样使用
	 */
	protected Object dealWithSaveValue4Compatible(Object saveValue) {
		return saveValue;
	}
}
