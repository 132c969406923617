/*
 * Paged result worksheet: its cell add and remove methods take ResultCellElement and delegate to
 * the parent, and it supplies page-specific creators and default cells.
 */
package com.fr.report.page;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.worksheet.AbstractResECWorkSheet;

public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {

    public PageRWorkSheet() {
        super();

    }

    public void addCellElement(ResultCellElement cellElement) {
        super.addCellElement(cellElement);
    }

    public void addCellElement(ResultCellElement cellElement, boolean checkMergedCell) {
        super.addCellElement(cellElement, checkMergedCell);
    }

    /**
     * 删除一个单元格
     */
    public boolean removeCellElement(ResultCellElement cellElement) {
        return super.removeCellElement(cellElement);
    }

    /**
     * 删除一个ResultCellElement
     */
    public ResultCellElement removeResultCellElement(int column, int row) {
        // Casts the parent's removal result, so a removed cell that is not a ResultCellElement
        // throws ClassCastException.
        return (ResultCellElement) super.removeCellElement(column, row);
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        // Page cell creator singleton replaces the parent's default, so cells built through it are
        // page variants.
        return PageCellCaseCreator.getInstance();
    }

    /**
     * 克隆，不包含单元格
     *
     * @return 克隆的表
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        return (PageRWorkSheet) super.cloneWithoutCellCase();
    }

    protected CellElement createDefaultCellElementCase() {
        // Default cell is a page cell element rather than the parent's default type.
        return new DefaultPageCellElement();
    }

}
