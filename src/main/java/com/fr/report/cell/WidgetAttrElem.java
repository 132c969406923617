/*
 * Getter and setter pair for a form widget attached to a cell.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * 可以带控件的单元格.
 */
public interface WidgetAttrElem {

	public Widget getWidget();

	public void setWidget(Widget widget);
}
