package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellElementCase;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

/**
 * 模板接口定义
 * 
 */
public interface ElementCase extends CellElementCase, FloatElementCase,
        ElementGetter, XMLable {
    
    /**
     * Tag name used for this element in XML.
     */
    String XML_TAG = "ElementCase";
    
    /**
     * 设置页面属性
     * 
     * @param pageAttr
     *            页面属性
     */
    void setReportPageAttr(ReportPageAttr pageAttr);
    
    /**
     * 收缩行高适应单元格
     * 
     * @param ce
     *            单元格
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce);
    
    /**
     * 收缩列宽适应单元格
     * 
     * @param ce
     *            单元格
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce);
    
    /**
     * 得到ＤＥＣ的行高列表
     * 
     * @return 行高列表
     */
    public DynamicUnitList getRowHeightList_DEC();
    
    /**
     * 得到ＤＥＣ的列宽列表
     * 
     * @return 列宽列表
     */
    public DynamicUnitList getColumnWidthList_DEC();
    
    /**
     * 设置列宽
     * 
     * @param columnIndex
     *            列号
     * @param columnWidth
     *            列宽
     */
    public void setColumnWidth(int columnIndex, UNIT columnWidth);
    
    /**
     * 设置行高
     * 
     * @param rowIndex
     *            行号
     * @param rowHeight
     *            行高
     */
    public void setRowHeight(int rowIndex, UNIT rowHeight);
    
}
