/*
 * Contract shared by template and result cells: position and spans, a raw value and a separate
 * shown value, style, hyperlinks, display and page attributes, and XML output. deriveCellElement
 * and the four-argument clone produce copies at another position. CellHelper relies on these to
 * place cells when splitting a report into columns.
 */
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

/**
 * 单元格: 位置, 合并, 值, 风格和可选属性.
 */
public interface CellElement extends Cell, XMLable {

	public int getColumn();

	public void setColumn(int column);

	public int getRow();

	public void setRow(int row);

	public int getColumnSpan();

	public void setColumnSpan(int columnSpan);

	public int getRowSpan();

	public void setRowSpan(int rowSpan);

	public Object getValue();

	public void setValue(Object value);

	public Object getShowValue();

	public boolean isExist();

	public Style getStyle();

	public void setStyle(Style style);

	public NameJavaScriptGroup getNameHyperlinkGroup();

	public void setNameHyperlinkGroup(NameJavaScriptGroup group);

	public CellGUIAttr getCellGUIAttr();

	public void setCellGUIAttr(CellGUIAttr guiAttr);

	public CellPageAttr getCellPageAttr();

	public void setCellPageAttr(CellPageAttr pageAttr);

	public CellElement deriveCellElement(int col, int row);

	/**
	 * The span arguments follow the same column-then-row order as col and row.
	 */
	public CellElement deriveCellElement(int col, int row, int colSpan, int rowSpan);

	public CellElement clone(int col, int row, int colSpan, int rowSpan) throws CloneNotSupportedException;

	public void writeCommonResultAttrXML(XMLPrintWriter writer);

	public Object clone() throws CloneNotSupportedException;
}
