/*
 * Template cell that stores its own position and spans and adds expansion and insert-policy
 * attributes to the dynamic cell base. Its key hooks point the base at the template attribute set.
 * readXML and writeXML run the base handling first and then deal with the Expand and insert-policy
 * child elements, so both attributes round-trip with the rest of the cell.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 模板单元格的默认实现, 自己保存位置与合并.
 */
public class DefaultTemplateCellElement extends AbstractDynamicCellElement implements TemplateCellElement {

	private static final long serialVersionUID = 1L;

	private int column;
	private int row;
	private int columnSpan = 1;
	private int rowSpan = 1;

	public DefaultTemplateCellElement() {
		this(0, 0);
	}

	public DefaultTemplateCellElement(int column, int row) {
		this(column, row, null);
	}

	public DefaultTemplateCellElement(int column, int row, Object value) {
		this(column, row, 1, 1, value);
	}

	public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
		this.column = column;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.value = value;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	protected CellElementAttribute getNameHyperLinkGroupAttr() {
		return TemplateCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	protected CellElementAttribute getCellGUIAttrAttr() {
		return TemplateCellElementAttribute.CELLGUIATTR;
	}

	protected CellElementAttribute getPageAttr() {
		return TemplateCellElementAttribute.PAGE;
	}

	protected CellElementAttribute getHighLightGroupAttr() {
		return TemplateCellElementAttribute.HIGHLIGHTGROUP;
	}

	protected CellElementAttribute getPresentAttr() {
		return TemplateCellElementAttribute.PRESENT;
	}

	protected CellElementAttribute getWidgetAttr() {
		return TemplateCellElementAttribute.WIDGET;
	}

	public CellExpandAttr getCellExpandAttr() {
		return (CellExpandAttr) this.optionalAttributes.get(TemplateCellElementAttribute.CELLEXPANDATTR);
	}

	public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
		putOptionalAttribute(TemplateCellElementAttribute.CELLEXPANDATTR, cellExpandAttr);
	}

	public CellInsertPolicyAttr getCellInsertPolicyAttr() {
		return (CellInsertPolicyAttr) this.optionalAttributes.get(TemplateCellElementAttribute.CELLINSERTPOLICYATTR);
	}

	public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
		putOptionalAttribute(TemplateCellElementAttribute.CELLINSERTPOLICYATTR, cellInsertPolicyAttr);
	}

	/**
	 * 旧版本的控件放在CellGUIAttr下, 读进来作为单元格的控件.
	 */
	protected void setCompatibleWidget(com.fr.form.ui.Widget widget) {
		// A null widget leaves any widget already on the cell in place instead of clearing it.
		if (widget != null) {
			this.setWidget(widget);
		}
	}

	/**
	 * 模板里保存的值原样使用.
	 */
	protected Object dealWithSaveValue4Compatible(Object saveValue) {
		return saveValue;
	}

	public void readXML(XMLableReader reader) {
		// The base reader handles each call first, then the same node is checked for the two
		// template-only child tags. Reading either tag replaces any attribute of that kind already
		// set.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (CellExpandAttr.XML_TAG.equals(tagName)) {
				CellExpandAttr attr = new CellExpandAttr();
				reader.readXMLObject(attr);
				this.setCellExpandAttr(attr);
			} else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
				CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
				reader.readXMLObject(attr);
				this.setCellInsertPolicyAttr(attr);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Base output comes first, then expansion, then insert policy. An absent attribute writes
		// nothing, so a cell without expansion settings gets no Expand element.
		super.writeXML(writer);
		CellExpandAttr expandAttr = getCellExpandAttr();
		if (expandAttr != null) {
			expandAttr.writeXML(writer);
		}
		CellInsertPolicyAttr policyAttr = getCellInsertPolicyAttr();
		if (policyAttr != null) {
			policyAttr.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		// Both checks must pass: the other object must be a DefaultTemplateCellElement or a
		// subclass, and the base comparison must agree.
		return obj instanceof DefaultTemplateCellElement && super.equals(obj);
	}

	public int hashCode() {
		// The hash depends on the value alone, and a null value hashes to 0. Cells holding the
		// same value therefore collide regardless of position.
		return this.value == null ? 0 : this.value.hashCode();
	}

	public String toString() {
		// Same layout as the page cell string but with a TemplateCell prefix, e.g.
		// TemplateCell[0,0,1,1]:null.
		return "TemplateCell[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]:" + value;
	}
}
