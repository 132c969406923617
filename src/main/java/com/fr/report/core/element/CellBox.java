/*
 * Joins a template cell element to the ReportBox children expanded from it, and each child's
 * boxElementAttr points back to this CellBox. Position, expand direction, value and the
 * ADHOC-specific index accessors all read from the element. The child array grows by one slot on
 * each addSonBox.
 */
package com.fr.report.core.element;

import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

public class CellBox extends AbstractBox {

    /**
     * 置其对应表格
     *
     * @param sonbs 原表格的所有创建的子表格数组
     * @param element 创建本表格的原单元格元素
     */
    CellBox(ReportBox[] sonbs, TemplateCellElement element) {
        // Each child gets its back-reference before the array is stored, so a null array fails
        // here with NullPointerException.
        for (int i = 0, size = sonbs.length; i < size; i++) {
            sonbs[i].boxElementAttr = this;
        }
        this.setSonBoxes(sonbs);

        this.element = element;
    }

    /**
     * 加进原当前表格的子表格列表
     *
     * @param bab 子表格
     */
    void addSonBox(ReportBox bab) {
        if (bab == null) {
            return;
        }
        // The array is re-allocated one larger and copied on each call. For example, two children
        // become a new array of three, with the new box in the last slot.
        if (this.sonBoxes == null) {
            this.sonBoxes = new ReportBox[1];
        } else {
            ReportBox[] tmp = this.sonBoxes;
            this.sonBoxes = new ReportBox[this.sonBoxes.length + 1];
            System.arraycopy(tmp, 0, this.sonBoxes, 0, tmp.length);
        }
        this.sonBoxes[this.sonBoxes.length - 1] = bab;
        bab.boxElementAttr = this;
    }

    /**
     * 得到对应表格元素子扩展元素数组
     *
     * @return 子扩展元素数组
     */
    ReportBox[] getSonBoxes() {
        return this.sonBoxes;
    }

    /**
     * 创建本表格的原单元格元素
     */
    TemplateCellElement element;
    /**
     * 子表格数组
     */
    ReportBox[] sonBoxes;

    ColumnRow getColumnRow() {
        return ColumnRow.valueOf(this.element.getColumn(), this.element.getRow());
    }

    /**
     * 设置子表格数组
     *
     * @param sonBoxes 扩展元素数组
     */
    void setSonBoxes(ReportBox[] sonBoxes) {
        this.sonBoxes = sonBoxes;
    }

    public String toString() {
        // Shows "BEB[" followed by the element's column-row, a colon, and the child count (0 when
        // the array is null).
        return new StringBuffer("BEB[").append(this.getColumnRow()).append(":").append(this.sonBoxes == null ? 0 : this.sonBoxes.length).append("]").toString();
    }

    public SonBox[] getSonBoxElement() {
        // Returns the same array as getSonBoxes, not a copy, typed as SonBox[].
        return this.sonBoxes;
    }

    public int getColumnIndex() {
        return this.element.getColumn();
    }

    public int getRowIndex() {
        return this.element.getRow();
    }

    protected int getExpandDirection() {
        CellExpandAttr expandAttr = this.element.getCellExpandAttr();
        // When the element has no expand attribute, the fixed value 2 is reported.
        if (expandAttr == null) {
            return 2;
        }

        return expandAttr.getDirection();
    }

    public Object getCellValue() {
        // Only this accessor tolerates a null element; the position and expand accessors
        // dereference it directly.
        if (this.element != null) {
            return this.element.getValue();
        }

        return null;
    }

    /**
     * Each ADHOC accessor returns null unless the element is of the matching cell type.
     */
    public String getColName4ADHOC() {
        if (this.element instanceof ADHOCCalCellElement) {
            return ((ADHOCCalCellElement) this.element).getColName();
        }

        return null;
    }

    public String getColIndex4ADHOC() {
        if (this.element instanceof ADHOCCellElement) {
            return ((ADHOCCellElement) this.element).getCellIndex();
        }

        return null;
    }

    public String getColName4ADHOCGroup() {
        // Despite the name, this returns the element's cell index.
        if (this.element instanceof ADHOCFilterAndGroupCellElement) {
            return ((ADHOCFilterAndGroupCellElement) this.element).getCellIndex();
        }
        return null;
    }

    public String getColName4ADHOCGroupResult() {
        if (this.element instanceof ADHOCFilterAndGroupResultCellElement) {
            return ((ADHOCFilterAndGroupResultCellElement) this.element).getCellIndex();
        }
        return null;
    }

    public CellExpandAttr getCellExpandAttr() {
        return this.element.getCellExpandAttr();
    }
}
