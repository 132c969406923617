/*
 * A cell used during write-mode calculation, built like the paged cell. The value is stored, with
 * a Blob read into a BlobDelegate, and position, spans, parent box and result index go through a
 * CellLayout. setLeftPE and setUpPE append boxes to lists that getChildBoxes and getResultBoxes
 * return. Both clone methods give the copy its own CellLayout, and isExpanded answers true.
 */
package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 填报计算过程中使用的格子。
 */
public class WriteCellElement2 extends AbstractWriteCellElement implements
		ExpandableCell {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected so subclasses can reach the layout directly; both clone methods replace it with a
	 * fresh copy.
	 */
	protected CellLayout attributes;
	private List leftRefs = new ArrayList();
	private List upRefs = new ArrayList();
	/**
	 * Set on a cell that a user inserted while filling in the report.
	 */
	private boolean newInsert = false;

	protected WriteCellElement2(Object value, ReportBox boxCell) {
		// 包含blob对象则取出其inputstream并转成byte[]
		if (value instanceof Blob) {
			Blob b = (Blob) value;
			try {
				// The Blob's stream is read into bytes at construction. If getBinaryStream throws,
				// the error is logged and value stays unassigned.
				this.value = new BlobDelegate(b, Utils.inputStream2Bytes(b.getBinaryStream()));
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage());
			}
		} else {
			this.value = value;
		}

		attributes = new CellLayout(boxCell);
	}

	/**
	 * A protected setter, so only subclasses and classes in this package can mark a cell as
	 * user-inserted.
	 */
	protected void setNewInsert(boolean newInsert) {
		this.newInsert = newInsert;
	}

	public ReportBox getParentBox() {
		return attributes.getExpandElement();
	}

	public void setParentBox(ReportBox boxCell) {
		attributes.setExpandElement(boxCell);
	}

	/**
	 * Each call appends, so the same box added twice appears twice in the list from getChildBoxes.
	 */
	public void setLeftPE(ReportBox boxCell) {
		leftRefs.add(boxCell);
	}

	public List getChildBoxes() {
		return leftRefs;
	}

	public void setUpPE(ReportBox boxCell) {
		upRefs.add(boxCell);
	}

	public List getResultBoxes() {
		return upRefs;
	}

	public ParentElement getLeftPE() {
		return attributes.getLeftPE();
	}

	public ParentElement getUpPE() {
		return attributes.getUpPE();
	}

	public ColumnRow getColumnRowFrom() {
		return attributes.getColumnRowFrom();
	}

	/**
	 * 返回结果格子
	 */
	public ExpandableCell[] getResultBoxCE() {
		// The cell is its own only result, so the array always holds one element.
		return new ExpandableCell[]{this};
	}

	public int getColumn() {
		return attributes.getColumn();
	}

	public void setColumn(int c) {
		attributes.setColumn(c);
	}

	public int getColumnSpan() {
		return attributes.getColumnSpan();
	}

	public void setColumnSpan(int c) {
		attributes.setColumnSpan(c);
	}

	public int getRow() {
		return attributes.getRow();
	}

	public void setRow(int r) {
		attributes.setRow(r);
	}

	public int getRowSpan() {
		return attributes.getRowSpan();
	}

	public void setRowSpan(int r) {
		attributes.setRowSpan(r);
	}

	public void setIndex(int index) {
		attributes.setResultIndex(index);
	}

	public int getLevel() {
		return attributes.getResultIndex();
	}

	public Object getOwner() {
		return attributes.getResultValue();
	}

	public boolean isExpanded() {
		// Write-mode cells always report true here, unlike the paged cell.
		return true;
	}

	public String toString() {
		// Unlike the paged cell, this label always uses the layout's column/row origin, even when
		// no parent box is set.
		return "CE:" + getColumnRowFrom() + "<" + hashCode() + ">";
	}

	/**
	 * 浅克隆
	 */
	public Object lightClone() throws CloneNotSupportedException {
		WriteCellElement2 cloned = (WriteCellElement2) super.clone();
		cloned.attributes = (CellLayout) this.attributes.clone();
		return cloned;
	}

	/**
	 * Same body as lightClone, so a standard clone also keeps the copy from sharing the layout.
	 */
	public Object clone() throws CloneNotSupportedException{
        WriteCellElement2 cloned = (WriteCellElement2)super.clone();
        cloned.attributes = (CellLayout)this.attributes.clone();
        return cloned;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof PageCellElement))
			return false;

		return ((PageCellElement) obj).hashCode() == this.hashCode();
	}
}
