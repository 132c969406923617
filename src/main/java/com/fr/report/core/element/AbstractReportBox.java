/*
 * Represents a cell produced when a ReportBox expands. Its column, row, spans and result index
 * live in a CellLayout that also points back at the expanding box, and the left and up parents,
 * origin and owner value are read through that box. ReportBox.setLeftPE and setUpPE call back into
 * this cell's setLeftPE and setUpPE, which append to two lists read by getChildBoxes and
 * getResultBoxes. Sub-cells passed to addSonBoxCE go into a third list that is created on first
 * use.
 */
package com.fr.report.core.element;

import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

public class AbstractReportBox extends AbstractAnalyCellElement implements ExpandableCell, NeighbourElement {
    private static final long serialVersionUID = 1L;

    private CellLayout layout;
    /**
     * Stays null until the first addSonBoxCE; getSonBoxCESize reports 0 for that case.
     */
    private List sonBoxCEs = null;
	private List leftBoxes = new ArrayList();
	private List upBoxes = new ArrayList();

	/**
	 * Called by ReportBox.setLeftPE when this cell is a box's left parent; each call appends, so
	 * registering the same box twice keeps both entries.
	 */
	public void setLeftPE(ReportBox eb) {
		leftBoxes.add(eb);
    }

	/**
	 * Returns the live list filled by setLeftPE, not a copy.
	 */
	public List getChildBoxes() {
		return leftBoxes;
    }

	/**
	 * Called by ReportBox.setUpPE when this cell is a box's up parent; entries collect in the list
	 * returned by getResultBoxes.
	 */
	public void setUpPE(ReportBox eb) {
		upBoxes.add(eb);
    }

    public List getResultBoxes() {
        return upBoxes;
    }

    protected AbstractReportBox(Object obj, ReportBox expandElement) {
        this.value = obj;
        this.layout = new CellLayout(expandElement);
    }
    
    /**
     * getParentBox and getBoxElement both return the expanding box stored in the layout.
     */
    public ReportBox getParentBox() {
    	return layout.getExpandElement();
    }

    public void setParentBox(ReportBox eb) {
    	layout.setExpandElement(eb);
    }

    public SonBox getBoxElement() {
        return layout.getExpandElement();
    }

    public ParentElement getLeftPE() {
        return layout.getLeftPE();
    }

    public ParentElement getUpPE() {
        return layout.getUpPE();
    }

	public ColumnRow getColumnRowFrom() {
		return layout.getColumnRowFrom();
	}

    /**
     * Returns a one-element array holding this cell, whereas a ReportBox returns the cells it
     * built.
     */
    public ExpandableCell[] getResultBoxCE() {
        return new ExpandableCell[] {this};
    }

    public int getColumn() {
        return this.layout.getColumn();
    }

    public void setColumn(int i) {
        this.layout.setColumn(i);
    }

    public int getColumnSpan() {
        return this.layout.getColumnSpan();
    }

    public void setColumnSpan(int i) {
        this.layout.setColumnSpan(i);
    }

    public int getRow() {
        return this.layout.getRow();
    }

    public void setRow(int i) {
        this.layout.setRow(i);
    }

    public int getRowSpan() {
        return this.layout.getRowSpan();
    }

    public void setRowSpan(int i) {
        this.layout.setRowSpan(i);
    }

    public void setIndex(int index) {
		this.layout.setResultIndex(index);
    }

    /**
     * Returns the same value setIndex stored; ReportBox assigns it 1-based by position in its
     * result array.
     */
    public int getLevel() {
    	return this.layout.getResultIndex();
    }

    /**
     * The owner is the template cell value of the expanding box, not this cell's own value.
     */
    public Object getOwner() {
    	return this.layout.getResultValue();
    }

    public int getSonBoxCESize() {
    	return this.sonBoxCEs == null? 0: this.sonBoxCEs.size();
    }

    /**
     * Requires at least one earlier addSonBoxCE, because the list is null before that; valid
     * indexes run from 0 to getSonBoxCESize() - 1.
     */
    public AnalyCellElement getSonBoxCE(int index) {
    	return (AnalyCellElement) sonBoxCEs.get(index);
    }

    public void addSonBoxCE(AbstractAnalyCellElement sonBoxCE) {
    	if(sonBoxCEs == null) {
    		// The list is created lazily with a small initial capacity, since most cells have few
    		// sub-cells.
    		sonBoxCEs = new ArrayList(4);
    	}
    	sonBoxCEs.add(sonBoxCE);
    }

    public NeighbourElement getLeftNE() {
        // This cast throws ClassCastException when the left parent does not implement
        // NeighbourElement.
        return (NeighbourElement) getLeftPE();
    }

    public NeighbourElement getUpNE() {
        return (NeighbourElement) getUpPE();
    }

    public boolean isExpanded() {
    	return false;
    }

    public String toString() {
		// Prints the expanding box's origin, not this cell's own column and row.
		return new StringBuffer().append("CE:").append(getColumnRowFrom()).append("<").append(hashCode()).append(">").toString();
	}

    public Object lightClone() throws CloneNotSupportedException {
		// Only the layout is replaced, so the copy gets its own position and index.
		AbstractReportBox cellElement = (AbstractReportBox) super.clone();
		cellElement.layout = (CellLayout) layout.clone();
		return cellElement;
    }

    public Object clone() throws CloneNotSupportedException {
        // Unlike lightClone, this also gives the copy new lists, so later appends to either object
        // do not show up in the other; the listed elements themselves are shared.
        AbstractReportBox cellElement = (AbstractReportBox) super.clone();
		cellElement.layout = (CellLayout) layout.clone();
		if (sonBoxCEs != null) {
			cellElement.sonBoxCEs = new ArrayList(sonBoxCEs);
		}
		cellElement.leftBoxes = new ArrayList(leftBoxes);
		cellElement.upBoxes = new ArrayList(upBoxes);
		return cellElement;
    }
    
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	// Besides identity, any PageCellElement with an equal hashCode counts as equal.
    	if (obj instanceof PageCellElement) {
    		if (((PageCellElement) obj).hashCode() == hashCode()) {
    			return true;
    		}
    	}
    	return false;
    }
}
