/*
 * Shifts everything that inserting one column at index affects: cell positions, the column-width
 * list, formula references, repeated print columns and the sheet's start and end range. Anything
 * at or after index moves right by one, and anything before it stays.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.ColumnRow;

/**
 * 插入一列
 * 
 */
public class InsertColumnMOD extends ABSTRACT_MOD_COLUMN_ROW {
    
    /**
     * 构造函数
     * 
     * @param index
     *            被操作列号
     * @param dynamicUnitLis
     *            列宽列表
     */
    public InsertColumnMOD(int index, DynamicUnitList dynamicUnitLis) {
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
        // For example, with index 2, column 2 becomes 3 and column 1 is unchanged; null is
        // returned as is.
        if (columnRow != null && columnRow.getColumn() >= index) {
            columnRow = ColumnRow
                    .valueOf(columnRow.getColumn() + 1, columnRow.getRow());
        }
        
        return columnRow;
    }
    
    /**
     * 重写父类方法
     */
    public void mod_cwidth_rheight() {
        // Adds a width entry at index so the later widths line up with the shifted columns.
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
        return ScriptUtils.moveColumn(formula, index, 1);
    }
    
    /**
     * 重写自InsertDeleteRowOrColumnAction.
     */
    public void mod_pageAttr(ReportPageAttr pageAttr) {
        int fromRepeatFooterColumn = pageAttr.getRepeatFooterColumnFrom();
        int toRepeatFooterColumn = pageAttr.getRepeatFooterColumnTo();
        int fromRepeatHeaderColumn = pageAttr.getRepeatHeaderColumnFrom();
        int toRepeatHeaderColumn = pageAttr.getRepeatHeaderColumnTo();
        
        // A to-column of -1 means no repeated header columns, and then nothing changes. Because
        // the test is <=, inserting at the first repeated column pushes the whole range: with
        // header columns 2..4, index 3 gives 2..5, index 2 gives 3..5 and index 5 leaves 2..4.
        if (toRepeatHeaderColumn != -1) {
            // 处理打印的重复列
            if (index <= fromRepeatHeaderColumn) {
                fromRepeatHeaderColumn++;
            }
            
            if (index <= toRepeatHeaderColumn) {
                toRepeatHeaderColumn++;
            }
            
            pageAttr.setRepeatHeaderColumnFrom(fromRepeatHeaderColumn);
            pageAttr.setRepeatHeaderColumnTo(toRepeatHeaderColumn);
        }
        
        // Repeated footer columns follow the same rule.
        if (toRepeatFooterColumn != -1) {
            // 处理打印的重复列
            if (index <= fromRepeatFooterColumn) {
                fromRepeatFooterColumn++;
            }
            
            if (index <= toRepeatFooterColumn) {
                toRepeatFooterColumn++;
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
        
        // The sheet range follows the same rule but has no -1 check; start 1 and end 3 with index
        // 1 become 2 and 4.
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
