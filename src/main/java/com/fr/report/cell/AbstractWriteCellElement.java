/*
 * Holds the state of a fill-in result cell on top of the dynamic cell base: the value before the
 * first edit, row and column deletion flags, and the value shown through a present. Attribute keys
 * come from the write-result set, including the insert policy, which is kept in the optional
 * attributes. Saved formulas that are not yet results get wrapped as result formulas. Cloning
 * copies the present value when it can.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;

/**
 * 填报结果单元格的公共实现.
 */
public abstract class AbstractWriteCellElement extends AbstractDynamicCellElement implements WriteCellElement {

	/**
	 * Starts at the Constants.INIT_NULL marker instead of a plain value. It is transient, so Java
	 * serialization does not write it.
	 */
	private transient Object oriValue = Constants.INIT_NULL;
	private boolean del = false;
	private boolean colDel = false;
	private Object presentValue = null;

	public Object getOriValue() {
		return oriValue;
	}

	public void setOriValue(Object oriValue) {
		this.oriValue = oriValue;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public boolean isColDel() {
		return colDel;
	}

	public void setColDel(boolean colDel) {
		this.colDel = colDel;
	}

	public void setPresentValue(Object presentValue) {
		this.presentValue = presentValue;
	}

	/**
	 * 有形态时显示形态的值
	 */
	public Object getShowValue() {
		// Whether a present is set decides which value is shown. With a present, the stored
		// presentValue is returned even if it is still null; without one, the raw value is
		// returned.
		if (getPresent() != null) {
			return presentValue;
		}
		return getValue();
	}

	public CellInsertPolicyAttr getCellInsertPolicyAttr() {
		return (CellInsertPolicyAttr) this.optionalAttributes.get(WriteCellElementAttribute.CELLINSERTPOLICYATTR);
	}

	public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
		putOptionalAttribute(WriteCellElementAttribute.CELLINSERTPOLICYATTR, cellInsertPolicyAttr);
	}

	protected CellElementAttribute getNameHyperLinkGroupAttr() {
		return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	protected CellElementAttribute getCellGUIAttrAttr() {
		return WriteCellElementAttribute.CELLGUIATTR;
	}

	protected CellElementAttribute getPageAttr() {
		return WriteCellElementAttribute.PAGE;
	}

	protected CellElementAttribute getHighLightGroupAttr() {
		return WriteCellElementAttribute.HIGHLIGHTGROUP;
	}

	protected CellElementAttribute getPresentAttr() {
		return WriteCellElementAttribute.PRESENT;
	}

	protected CellElementAttribute getWidgetAttr() {
		return WriteCellElementAttribute.WIDGET;
	}

	/**
	 * 没有算过的公式换成结果公式, 填报重算时按结果公式处理
	 */
	protected Object dealWithSaveValue4Compatible(Object saveValue) {
		// Only formulas not already marked as results are wrapped. A result formula, or any
		// non-formula value, passes through unchanged.
		if (saveValue instanceof Formula && !((Formula) saveValue).isResult()) {
			return new ResultFormula((Formula) saveValue);
		}
		return saveValue;
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractWriteCellElement cloned = (AbstractWriteCellElement) super.clone();
		// presentValue is copied only when it is FCloneable; any other value stays shared between
		// the original and the clone.
		if (presentValue instanceof FCloneable) {
			cloned.presentValue = ((FCloneable) presentValue).clone();
		}
		return cloned;
	}
}
