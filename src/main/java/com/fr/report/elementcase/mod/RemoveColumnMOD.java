/*
 * Updates everything that deleting the column at index affects: cell positions, the column-width
 * list, formula references, repeated print columns and the sheet's start and end range. Anything
 * after index moves left by one. A range made only of the removed column is cleared to -1 rather
 * than shifted.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;

/**
 * 删除一列
 * 
 */
public class RemoveColumnMOD extends ABSTRACT_MOD_COLUMN_ROW {
    
    /**
     * 构造函数
     * 
     * @param index
     *            被操作列号
     * @param dynamicUnitLis
     *            列宽列表
     */
    public RemoveColumnMOD(int index, DynamicUnitList dynamicUnitLis) {
        super(index, dynamicUnitLis);
    }
    
    /**
     * 重写父类方法
     * 
     * @param columnRow
     *            当前的列行值
     * @return 重置后的列行值
     */
    public ColumnRow mod_columnrow(ColumnRow columnRow) {
        // A position in the removed column also shifts, so it lands on its left neighbour; with
        // index 2, column 2 becomes 1 and column 5 becomes 4. Null is returned as is.
        if (columnRow != null && columnRow.getColumn() >= index) {
            columnRow = ColumnRow
                    .valueOf(columnRow.getColumn() - 1, columnRow.getRow());
        }
        
        return columnRow;
    }
    
    /**
     * 重写父类方法
     */
    public void mod_cwidth_rheight() {
        // Drops the width entry at index so the later widths line up with the shifted columns.
        dynamicUnitLis.remove(index);
    }
    
    /**
     * 重写父类方法
     * 
     * @param formula
     *            当前的公式
     * @return 重置后的公式
     */
    public String mod_fm_statement(String formula) {
        // Formula rewriting is left to ScriptUtils with an offset of -1 from index.
        return ScriptUtils.moveColumn(formula, index, -1);
    }
    
    /**
     * 重写自InsertDeleteRowOrColumnAction.
     */
    public void mod_pageAttr(ReportPageAttr pageAttr) {
        int fromRepeatFooterColumn = pageAttr.getRepeatFooterColumnFrom();
        int toRepeatFooterColumn = pageAttr.getRepeatFooterColumnTo();
        int fromRepeatHeaderColumn = pageAttr.getRepeatHeaderColumnFrom();
        int toRepeatHeaderColumn = pageAttr.getRepeatHeaderColumnTo();
        
        // Skipped when the to-column is -1, which means there are no repeated header columns.
        if (toRepeatHeaderColumn != -1) {
            // 处理打印的重复列
            if ((index == fromRepeatHeaderColumn)
                    && (fromRepeatHeaderColumn == toRepeatHeaderColumn)) {
                // A range holding only the removed column has nothing left, so both ends become
                // -1.
                fromRepeatHeaderColumn = -1;
                toRepeatHeaderColumn = -1;
            } else {
                // from drops only when index is strictly before it, because deleting the first
                // column lets the next one take its place. to drops whenever index is at or before
                // it. With header columns 2..4, index 2 or 3 gives 2..3, index 1 gives 1..3 and
                // index 5 leaves 2..4.
                if (index < fromRepeatHeaderColumn) {
                    fromRepeatHeaderColumn--;
                }
                
                if (index <= toRepeatHeaderColumn) {
                    toRepeatHeaderColumn--;
                }
            }
            
            pageAttr.setRepeatHeaderColumnFrom(fromRepeatHeaderColumn);
            pageAttr.setRepeatHeaderColumnTo(toRepeatHeaderColumn);
        }
        
        // Repeated footer columns follow the same rules.
        if (toRepeatFooterColumn != -1) {
            // 处理打印的重复列
            if ((index == fromRepeatFooterColumn)
                    && (fromRepeatFooterColumn == toRepeatFooterColumn)) {
                fromRepeatFooterColumn = -1;
                toRepeatFooterColumn = -1;
            } else {
                if (index < fromRepeatFooterColumn) {
                    fromRepeatFooterColumn--;
                }
                
                if (index <= toRepeatFooterColumn) {
                    toRepeatFooterColumn--;
                }
            }
            
            pageAttr.setRepeatFooterColumnFrom(fromRepeatFooterColumn);
            pageAttr.setRepeatFooterColumnTo(toRepeatFooterColumn);
        }
    }
    
    /**
     * 重写自InsertDeleteRowOrColumnAction.
     * 
     * @param workSheetAttr
     *            当前的报表附属属性
     */
    public void mod_sheetAttr(WorkSheetAttr workSheetAttr) {
        int startIndex = workSheetAttr.getStartIndex();
        int endIndex = workSheetAttr.getEndIndex();
        
        // 区间只剩被删除的一列时置为无效
        if ((index == startIndex) && (index == endIndex)) {
            // Otherwise the shifts follow the repeat-column rules; start 2 and end 4 with index 2
            // give 2 and 3.
            startIndex = -1;
            endIndex = -1;
        } else {
            if (index < startIndex) {
                startIndex--;
            }
            
            if (index <= endIndex) {
                endIndex--;
            }
        }
        
        workSheetAttr.setStartIndex(startIndex);
        workSheetAttr.setEndIndex(endIndex);
    }
}
