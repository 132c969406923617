/*
 * Expandable cell that delegates position, spans, parent box and result index to a CellLayout
 * built from its parent box, and acts as its own single result. It also keeps two lists of boxes
 * that grow through setLeftPE and setUpPE and are never cleared here. lightClone gives the copy
 * its own cloned layout, so moving the copy does not move the original. Equality beyond identity
 * is decided by hash code against PageCellElement objects.
 */
package com.fr.report.core.element;

import com.fr.report.cell.AbstractFormCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析表单元格元素
 */
public class FormulaAnalysisCell extends AbstractFormCellElement implements
        ExpandableCell {

    private static final long serialVersionUID = 1L;

    private CellLayout analysisBox;

    /**
     * upBoxes collects the boxes passed to setLeftPE and is returned by getChildBoxes; leftBoxes
     * collects the boxes passed to setUpPE and is returned by getResultBoxes.
     */
    private List upBoxes = new ArrayList();
    private List leftBoxes = new ArrayList();

    /**
     * 新建一个FormulaAnalysisCell
     * 
     * @param value
     *            单元格的值
     * @param parent
     *            所属的区域
     */
    FormulaAnalysisCell(Object value, ReportBox parent) {
        this.value = value;
        // The layout is created around the parent box, and getParentBox reads that box back from
        // it.
        analysisBox = new CellLayout(parent);
    }

    public ReportBox getParentBox() {
        return analysisBox.getExpandElement();
    }

    public void setParentBox(ReportBox parent) {
        analysisBox.setExpandElement(parent);
    }

    public ParentElement getLeftPE() {
        return analysisBox.getLeftPE();
    }

    public ParentElement getUpPE() {
        return analysisBox.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return analysisBox.getColumnRowFrom();
    }

    public ExpandableCell[] getResultBoxCE() {
        // Each call builds a new one-element array holding this cell.
        return new ExpandableCell[] { this };
    }

    public void setLeftPE(ReportBox fp) {
        // Appends instead of replacing, so repeated calls accumulate boxes.
        upBoxes.add(fp);
    }

    public List getChildBoxes() {
        return upBoxes;
    }

    public void setUpPE(ReportBox fp) {
        leftBoxes.add(fp);
    }

    public List getResultBoxes() {
        return leftBoxes;
    }

    public int getColumn() {
        return analysisBox.getColumn();
    }

    public void setColumn(int column) {
        analysisBox.setColumn(column);
    }

    public int getColumnSpan() {
        return analysisBox.getColumnSpan();
    }

    public void setColumnSpan(int columnSpan) {
        analysisBox.setColumnSpan(columnSpan);
    }

    public int getRow() {
        return analysisBox.getRow();
    }

    public void setRow(int row) {
        analysisBox.setRow(row);
    }

    public int getRowSpan() {
        return analysisBox.getRowSpan();
    }

    public void setRowSpan(int rowSpan) {
        analysisBox.setRowSpan(rowSpan);
    }

    /**
     * The sequence is stored as the layout's result index, which getLevel returns.
     */
    public void setIndex(int sequence) {
        analysisBox.setResultIndex(sequence);
    }

    public int getLevel() {
        return analysisBox.getResultIndex();
    }

    public Object getOwner() {
        return analysisBox.getResultValue();
    }

    /**
     * Always false for this cell type.
     */
    public boolean isExpanded() {
        return false;
    }

    public String toString() {
        return new StringBuffer().append("CE:").append(getColumnRowFrom())
                .append("<").append(hashCode()).append(">").toString();
    }

    public Object lightClone() throws CloneNotSupportedException {
        FormulaAnalysisCell columnRowFilter = (FormulaAnalysisCell) super
                .clone();
        // The layout is cloned too, so setRow or setColumn on the copy leave the original's
        // position in place.
        columnRowFilter.analysisBox = (CellLayout) analysisBox.clone();
        return columnRowFilter;
    }

    /**
     * equals
     * 
     * @param obj
     *            和别的比较
     * @return 返回是否相等
     */
    public boolean equals(Object obj) {
        // Apart from identity, only a PageCellElement with an equal hashCode counts as equal.
        if (this == obj) {
            return true;
        }
        if (obj instanceof PageCellElement) {
            return ((PageCellElement) obj).hashCode() == hashCode();
        }
        return false;
    }
}
