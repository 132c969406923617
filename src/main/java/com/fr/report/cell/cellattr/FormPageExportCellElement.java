/*
 * Gives a page-bound cell wrapper access to the widget by passing reads and writes to the wrapped
 * form cell. The constructor takes only a FormCellElement, and the casts on getSource rely on
 * that.
 */
package com.fr.report.cell.cellattr;

import com.fr.form.ui.Widget;
import com.fr.report.cell.FormCellElement;

/**
 * 画到一页纸上的表单单元格, 控件取原来的单元格.
 */
public class FormPageExportCellElement extends PageExportCellElement implements FormCellElement {

	public FormPageExportCellElement(FormCellElement ce, int paperRow, int paperColumn, int rowSpan, int columnSpan) {
		super(ce, paperRow, paperColumn, rowSpan, columnSpan);
	}

	public Widget getWidget() {
		return ((FormCellElement) getSource()).getWidget();
	}

	/**
	 * This changes the widget on the original cell, so every wrapper of that cell sees the change.
	 */
	public void setWidget(Widget widget) {
		((FormCellElement) getSource()).setWidget(widget);
	}
}
