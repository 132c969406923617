/*
 * A cell used during paged calculation. It stores the cell value, reading a Blob fully into a
 * BlobDelegate. All position, span, parent-box and result-index state goes through a CellLayout.
 * Boxes passed to setLeftPE and setUpPE build up in two lists, which getChildBoxes and
 * getResultBoxes expose.
 */
package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页计算过程中使用的单元格扩展对象。
 */
public class PageCellElement extends AbstractPageCellElement implements ExpandableCell {
    private static final long serialVersionUID = 1L;
    
    /**
     * Every layout getter and setter reads or writes this object, so it must never be null; the
     * constructor always assigns it.
     */
    private CellLayout data;
    /**
     * Boxes added by setLeftPE, in call order; getChildBoxes hands out this live list, not a copy.
     */
    private List leftRefs = new ArrayList();
    /**
     * Boxes added by setUpPE, in call order; getResultBoxes hands out this live list.
     */
    private List upRefs = new ArrayList();
     
    PageCellElement(Object value, ReportBox parentBox) {
    	// 包含blob对象则取出其inputstream并转成byte[]
    	if (value instanceof Blob) {
    		Blob b = (Blob)value;
    		// The Blob's stream is read into bytes now. If getBinaryStream throws, the error is
    		// logged and value is left unassigned.
    		try {
				this.value = new BlobDelegate(b, Utils.inputStream2Bytes(b.getBinaryStream()));
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage());
			}
    	} else {
    		this.value = value;
    	}

        // Position, spans and parent box live in this CellLayout, which lightClone copies so
        // clones can move independently.
        data = new CellLayout(parentBox);
    }

    public ReportBox getParentBox(){
        return data.getExpandElement();
    }
    
    public void setParentBox(ReportBox parentBox){
        data.setExpandElement(parentBox);
    }

    public ParentElement getLeftPE() {
        return data.getLeftPE();
    }

    public ParentElement getUpPE() {
        return data.getUpPE();
    }
    
    public ColumnRow getColumnRowFrom() {
        return data.getColumnRowFrom();
    }

    /**
     * 返回结果格子
     */
    public ExpandableCell[] getResultBoxCE() {
        // A plain cell is its own single result, so the array always has exactly one element.
        return new ExpandableCell[] { this };
    }

    public int getColumn() {
        return data.getColumn();
    }

    public void setColumn(int column) {
        data.setColumn(column);
    }

    public int getColumnSpan() {
        return data.getColumnSpan();
    }

    public void setColumnSpan(int colspan) {
        data.setColumnSpan(colspan);
    }

    public int getRow() {
        return data.getRow();
    }

    public void setRow(int row) {
        data.setRow(row);
    }

    public int getRowSpan() {
        return data.getRowSpan();
    }
    public void setRowSpan(int rowspan) {
        data.setRowSpan(rowspan);
    }

    /**
     * setIndex and getLevel share the result index stored in the layout.
     */
    public void setIndex(int index) {
        data.setResultIndex(index);
    }

    public int getLevel() {
        return data.getResultIndex();
    }

    public Object getOwner() {
        return data.getResultValue();
    }

    /**
     * Paged cells answer false here, while the write-mode cell answers true.
     */
    public boolean isExpanded(){
    	return false;
    }
    
    /**
     * Each call appends rather than replaces, so passing the same box twice stores it twice.
     */
    public void setLeftPE(ReportBox leftPE) {
    	leftRefs.add(leftPE);
    }
    
    public List getChildBoxes() {
    	return leftRefs;
    }
    
    public void setUpPE(ReportBox upPE) {
    	upRefs.add(upPE);
    }
    
    public List getResultBoxes() {
    	return upRefs;
    }
    
    public String toString() {
        // Before a parent box is set, the label uses the raw column and row; after that it uses
        // the layout's column/row origin.
        if (getParentBox() == null) {
            return "CE:" + getColumn() + "," + getRow() + "<" + hashCode() + ">";
        } else {
            return "CE:" + getColumnRowFrom() + "<" + hashCode() +">";
        }
    }
    
	/**
	 * 浅克隆
	 */
     public Object lightClone() throws CloneNotSupportedException{
         // Only the CellLayout is swapped for its own clone; every other field is whatever
         // super.clone produces.
         PageCellElement cloned = (PageCellElement)super.clone();
         cloned.data = (CellLayout)this.data.clone();
         return cloned;
     }

    public boolean equals(Object obj){
        if(this == obj)
            return true;
            
        if(!(obj instanceof PageCellElement))
            return false;
        
        // Two distinct PageCellElement objects count as equal when their hashCode values match.
        return ((PageCellElement)obj).hashCode() == this.hashCode();
    }
}
