/*
 * Adds page attributes to the cell and float element getters it combines.
 */
package com.fr.report.elementcase;

import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cellcase.CellElementCaseGetter;

public interface ElementGetter extends CellElementCaseGetter,
        FloatElementCaseGetter {
    
    /**
     * 得到页面属性
     * 
     * @return　页面属性
     */
    public ReportPageAttr getReportPageAttr();
    
}
