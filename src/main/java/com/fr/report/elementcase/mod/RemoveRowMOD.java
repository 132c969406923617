/*
 * Updates everything that deleting the row at index affects: cell positions, the row-height list,
 * formula references, repeated print rows and the sheet's start and end range. Anything below
 * index moves up by one. A range made only of the removed row is cleared to -1 rather than
 * shifted.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;

/**
 * 删除一行
 * 
 */
public class RemoveRowMOD extends ABSTRACT_MOD_COLUMN_ROW {
    
    /**
     * 构造函数
     * 
     * @param index
     *            被操作行号
     * @param dynamicUnitLis
     *            行高列表
     */
    public RemoveRowMOD(int index, DynamicUnitList dynamicUnitLis) {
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
        // A position in the removed row also shifts, so it lands on the row above; with index 3,
        // row 3 becomes 2 and row 7 becomes 6. Null is returned as is.
        if (columnRow != null && columnRow.getRow() >= index) {
            columnRow = ColumnRow
                    .valueOf(columnRow.getColumn(), columnRow.getRow() - 1);
        }
        
        return columnRow;
    }
    
    /**
     * 重写父类方法
     */
    public void mod_cwidth_rheight() {
        // Drops the height entry at index so the later heights line up with the shifted rows.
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
        return ScriptUtils.moveRow(formula, index, -1);
    }
    
    /**
     * 重写自InsertDeleteRowOrColumnAction.
     */
    public void mod_pageAttr(ReportPageAttr pageAttr) {
        int fromRepeatFooterRow = pageAttr.getRepeatFooterRowFrom();
        int toRepeatFooterRow = pageAttr.getRepeatFooterRowTo();
        int fromRepeatHeaderRow = pageAttr.getRepeatHeaderRowFrom();
        int toRepeatHeaderRow = pageAttr.getRepeatHeaderRowTo();
        
        // Skipped when the to-row is -1, which means there are no repeated header rows.
        if (toRepeatHeaderRow != -1) {
            // 处理打印的重复行
            if ((index == fromRepeatHeaderRow)
                    && (fromRepeatHeaderRow == toRepeatHeaderRow)) {
                // A range holding only the removed row has nothing left, so both ends become -1.
                fromRepeatHeaderRow = -1;
                toRepeatHeaderRow = -1;
            } else {
                // from drops only when index is strictly above it, because the next row takes the
                // deleted first row's place. to drops whenever index is at or above it. With rows
                // 1..3, index 1 or 2 gives 1..2, index 0 gives 0..2 and index 4 leaves 1..3.
                if (index < fromRepeatHeaderRow) {
                    fromRepeatHeaderRow--;
                }
                
                if (index <= toRepeatHeaderRow) {
                    toRepeatHeaderRow--;
                }
            }
            
            pageAttr.setRepeatHeaderRowFrom(fromRepeatHeaderRow);
            pageAttr.setRepeatHeaderRowTo(toRepeatHeaderRow);
        }
        
        // Repeated footer rows follow the same rules.
        if (toRepeatFooterRow != -1) {
            // 处理打印的重复行
            if ((index == fromRepeatFooterRow)
                    && (fromRepeatFooterRow == toRepeatFooterRow)) {
                fromRepeatFooterRow = -1;
                toRepeatFooterRow = -1;
            } else {
                if (index < fromRepeatFooterRow) {
                    fromRepeatFooterRow--;
                }
                
                if (index <= toRepeatFooterRow) {
                    toRepeatFooterRow--;
                }
            }
            
            pageAttr.setRepeatFooterRowFrom(fromRepeatFooterRow);
            pageAttr.setRepeatFooterRowTo(toRepeatFooterRow);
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
        
        // 区间只剩被删除的一行时置为无效
        if ((index == startIndex) && (index == endIndex)) {
            // Otherwise the shifts follow the repeat-row rules; start 3 and end 6 with index 1
            // give 2 and 5.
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
