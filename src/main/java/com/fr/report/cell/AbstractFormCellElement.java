/*
 * Base for form result cells. It stores the widget in the optional attribute map under
 * FormCellElementAttribute.WIDGET, names the form keys that hold hyperlinks, GUI attributes and
 * page settings, and passes saved values through unchanged.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.FormCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;

/**
 * 表单结果单元格的公共实现: 超链, 控件, 显示和分页属性.
 */
public abstract class AbstractFormCellElement extends AbstractCellElement implements FormCellElement {

	public Widget getWidget() {
		return (Widget) this.optionalAttributes.get(FormCellElementAttribute.WIDGET);
	}

	public void setWidget(Widget widget) {
		// Clearing the widget drops the key and returns to EMPTY_ATTR once the map is empty.
		// Before the first put, the shared map is replaced so other cells are unaffected.
		if (widget == null) {
			this.optionalAttributes.remove(FormCellElementAttribute.WIDGET);
			if (optionalAttributes.size() == 0) {
				optionalAttributes = OptionalAttribute.EMPTY_ATTR;
			}
		} else {
			if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
				optionalAttributes = new OptionalAttribute();
			}
			optionalAttributes.put(FormCellElementAttribute.WIDGET, widget);
		}
	}

	protected void setCompatibleWidget(Widget widget) {
		// Unlike setWidget, a null here is ignored, so it never clears a widget already set.
		if (widget != null) {
			setWidget(widget);
		}
	}

	protected CellElementAttribute getNameHyperLinkGroupAttr() {
		return FormCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	protected CellElementAttribute getCellGUIAttrAttr() {
		return FormCellElementAttribute.CELLGUIATTR;
	}

	protected CellElementAttribute getPageAttr() {
		return FormCellElementAttribute.PAGE;
	}

	protected Object dealWithSaveValue4Compatible(Object saveValue) {
		return saveValue;
	}
}
