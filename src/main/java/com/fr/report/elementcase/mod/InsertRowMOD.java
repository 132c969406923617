/*
 * Shifts everything that inserting one row at index affects: cell positions, the row-height list,
 * formula references, repeated print rows and the sheet's start and end range. Anything at or
 * after index moves down by one, and anything above it stays.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;

/**
 * 插入一行
 * 
 */
public class InsertRowMOD extends ABSTRACT_MOD_COLUMN_ROW {
    
    /**
     * 构造函数
     * 
     * @param index
     *            被操作行号
     * @param dynamicUnitLis
     *            行高列表
     */
    public InsertRowMOD(int index, DynamicUnitList dynamicUnitLis) {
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
        // For example, with index 4, row 4 becomes 5 and row 3 is unchanged; null is returned as
        // is.
        if (columnRow != null && columnRow.getRow() >= index) {
            columnRow = ColumnRow
                    .valueOf(columnRow.getColumn(), columnRow.getRow() + 1);
        }
        
        return columnRow;
    }
    
    /**
     * 重写父类方法
     */
    public void mod_cwidth_rheight() {
        // Adds a height entry at index so the later heights line up with the shifted rows.
        dynamicUnitLis.insert(index);
    }
    
    /**
     * 重写父类方法
     * 
     * @param formula
     *            当前的公式
     * @return 重置后的公式
     */
    public String mod_fm_statement(String formula) {
        // Formula rewriting is left to ScriptUtils with an offset of +1 from index.
        return ScriptUtils.moveRow(formula, index, 1);
    }
    
    /**
     * 重写自InsertDeleteRowOrColumnAction.
     */
    public void mod_pageAttr(ReportPageAttr pageAttr) {
        int fromRepeatFooterRow = pageAttr.getRepeatFooterRowFrom();
        int toRepeatFooterRow = pageAttr.getRepeatFooterRowTo();
        int fromRepeatHeaderRow = pageAttr.getRepeatHeaderRowFrom();
        int toRepeatHeaderRow = pageAttr.getRepeatHeaderRowTo();
        
        // A to-row of -1 means no repeated header rows, and then nothing changes. Because the test
        // is <=, inserting at the first repeated row pushes the whole range: with rows 0..1, index
        // 0 gives 1..2, index 1 gives 0..2 and index 2 leaves 0..1.
        if (toRepeatHeaderRow != -1) {
            // 处理打印的重复行
            if (index <= fromRepeatHeaderRow) {
                fromRepeatHeaderRow++;
            }
            
            if (index <= toRepeatHeaderRow) {
                toRepeatHeaderRow++;
            }
            
            pageAttr.setRepeatHeaderRowFrom(fromRepeatHeaderRow);
            pageAttr.setRepeatHeaderRowTo(toRepeatHeaderRow);
        }
        
        // Repeated footer rows follow the same rule.
        if (toRepeatFooterRow != -1) {
            // 处理打印的重复行
            if (index <= fromRepeatFooterRow) {
                fromRepeatFooterRow++;
            }
            
            if (index <= toRepeatFooterRow) {
                toRepeatFooterRow++;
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
        
        // The sheet range follows the same rule but has no -1 check; start 2 and end 5 with index
        // 3 become 2 and 6.
        if (index <= startIndex) {
            startIndex++;
        }
        
        if (index <= endIndex) {
            endIndex++;
        }
        
        workSheetAttr.setStartIndex(startIndex);
        workSheetAttr.setEndIndex(endIndex);
    }
}
