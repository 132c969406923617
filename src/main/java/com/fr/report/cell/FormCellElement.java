package com.fr.report.cell;

/**
 * 表单结果中的单元格, 可以带控件.
 */
public interface FormCellElement extends ResultCellElement, WidgetAttrElem {
}
