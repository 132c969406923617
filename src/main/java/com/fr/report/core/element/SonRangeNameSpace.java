/*
 * Formula namespace answering $$son_range_indexlist for the cell the calculator is positioned on.
 * It finds the expandable cell there, reads its template's expand attribute, and marks the rows
 * (vertical expansion) or columns (horizontal expansion) covered by that cell and, recursively, by
 * the cells collectBoxes hands back. The answer is a leading marker followed by every marked index
 * outside the cell's own span. Any case it cannot handle yields an empty list.
 */
package com.fr.report.core.element;

import com.fr.cache.list.IntList;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;

/**
 * 提供$$son_range_indexlist变量的命名空间
 */
public class SonRangeNameSpace extends AbstractNameSpace {

    private ReportElementContext analysisReport; // 数据元素集合

    /**
     * 构造子范围初始索引命名空间
     * 
     * @param analysisReport the analysis report
     */
    public SonRangeNameSpace(ReportElementContext analysisReport) {
        super();
        this.analysisReport = analysisReport;
    }

    /**
     * 分析参数，$$son_range_indexlist()取$$son_range_indexlist值的时候会触发此代码
     */
    public Object getVariable(Object cellKey, CalculatorProvider cal) {

        if ("$$son_range_indexlist".equals(cellKey)) {
            ColumnRow columnRow = (ColumnRow) cal
                    .getAttribute(ColumnRow.class);
            
            // Without a ColumnRow attribute, or when buildIndexList gives null, an empty ArrayList
            // is returned instead of null.
            IntList indexList = null;
            if (columnRow != null) {
                indexList = buildIndexList(columnRow);
            }
            return indexList != null ? indexList : new ArrayList();
        }
        return null;
    }

    /**
     * 建子列索引顺序表
     * 
     * @param cr
     *            单元格位置
     * @return 索引集
     */
    @SuppressWarnings("unchecked")
    private IntList buildIndexList(ColumnRow cr) {
        // Holds 1 for marked and 0 for unmarked indexes; markSpan appends zeros until every index
        // it sets exists, and in the horizontal case the indexes are columns.
        IntList fRowIndexList = new IntList(analysisReport.getCellGrid()
                .getRowCount());
        ExpandableCell mark = analysisReport.getCellGrid().getBox(cr.getRow(),
                cr.getColumn());
        if (mark == null) {
            return null;
        }
        CellExpandAttr attr = mark.getParentBox().getTemplateCellElement()
                .getCellExpandAttr();
        // A missing expand attribute or direction 2 gives null, and so an empty list.
        if (attr == null || attr.getDirection() == 2) {
            return null;
        }
        IntList result = new IntList();
        if (attr.getDirection() == 0
                && (attr.getExtendable() == CellExpandAttr.BOTH_EXTENDABLE || attr.getExtendable() == CellExpandAttr.VERTICAL_EXTENDABLE)) {

            // Vertical case: the cell's own rows are cleared after marking, so only rows of
            // collected cells remain, and -1 leads the list. Example: the cell at row 3 spanning 2
            // and a collected cell at row 5 give [-1, 5].
            markSpan(mark, fRowIndexList, true);
            for (int i = 0; i < mark.getRowSpan(); i++) {
                fRowIndexList.set(mark.getRow() + i, 0);
            }
            result.add(-1);
        } else if (attr.getDirection() == 1
                && (attr.getExtendable() == CellExpandAttr.BOTH_EXTENDABLE || attr.getExtendable() == CellExpandAttr.HORIZONTAL_EXTENDABLE)) {

            markSpan(mark, fRowIndexList, false);
            for (int i = 0; i < mark.getColumnSpan(); i++) {
                fRowIndexList.set(mark.getColumn() + i, 0);
            }
            // Horizontal case: the grid's row count leads the list instead of -1.
            result.add(analysisReport.getCellGrid().getRowCount());
        } else {
            // Direction and extendable flag do not agree, e.g. direction 0 with horizontal-only
            // extension, so null.
            return null;
        }
        // Scanning upward adds the marked indexes in ascending order after the marker.
        for (int i = 0; i < fRowIndexList.size(); i++) {
            if (fRowIndexList.get(i) == 1) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Sets 1 on every row, or column, the cell covers, growing the list with zeros first, then
     * repeats for each cell the visitor receives from collectBoxes, so the marking descends
     * through nested boxes.
     */
    private void markSpan(final ExpandableCell mark,
            final IntList fRowIndexList, final boolean fVertical) {
        if (fVertical) {
            for (int i = 0; i < mark.getRowSpan(); i++) {
                while (fRowIndexList.size() <= mark.getRow() + i) {
                    // 需要扩展
                    fRowIndexList.add(0);
                }
                fRowIndexList.set(mark.getRow() + i, 1);
            }
        } else {
            for (int i = 0; i < mark.getColumnSpan(); i++) {
                while (fRowIndexList.size() <= mark.getColumn() + i) {
                    // 需要扩展
                    fRowIndexList.add(0);
                }
                fRowIndexList.set(mark.getColumn() + i, 1);
            }
        }
        this.analysisReport.collectBoxes(mark, new CellVisitor2() {

            @Override
            public void visitCell(ExpandableCell cell) {
                SonRangeNameSpace.this.markSpan(cell, fRowIndexList, fVertical);
            }
        });
    }
}
