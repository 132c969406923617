package com.fr.report.elementcase.mod;

import com.fr.page.stable.ReportPageAttr;
import com.fr.report.stable.WorkSheetAttr;

/**
 * Extra updates that an insert or delete of a row or column applies to print repeat ranges and
 * sheet attributes.
 */
public interface InsertDeleteRowOrColumnAction {
    
    /**
     * 对打印属性进行相应处理.
     * 
     * @param pageAttr
     *            当前的页面属性
     */
    void mod_pageAttr(ReportPageAttr pageAttr);
    
    /**
     * 对报表附属属性进行相应处理.
     * 
     * @param workSheetAttr
     *            当前的报表附属属性
     */
    void mod_sheetAttr(WorkSheetAttr workSheetAttr);
    
}
