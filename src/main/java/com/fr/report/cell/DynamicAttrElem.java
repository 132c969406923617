/*
 * Extends the widget contract with a present and a highlight group. AbstractWriteCellElement
 * checks the present to choose between the present value and the raw value.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * 带形态, 控件和条件属性的单元格.
 */
public interface DynamicAttrElem extends WidgetAttrElem {

	public Present getPresent();

	public void setPresent(Present present);

	public HighlightGroup getHighlightGroup();

	public void setHighlightGroup(HighlightGroup highlightGroup);
}
