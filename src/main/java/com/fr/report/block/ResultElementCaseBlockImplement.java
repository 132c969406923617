/*
 * Acts as an element-case block for result reports that also carries row and column mapping arrays
 * in one ColumnRowMappingArray. The mappings are read after the base XML, and written after both
 * the full and the common XML, so in both outputs they follow the base content. Effective width
 * and height are the summed column widths and row heights from ReportHelper.
 */
package com.fr.report.block;

import com.fr.report.ElementCaseBlockImplement;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ColumnRowMappingArray;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Summary汇总表中使用的层级复杂汇总表和交叉对比表的CellElementCase
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement implements ResultBlock, ResultElementCase {

    /**
     * Created in the constructor and never reassigned, so every get and set of the mappings goes
     * through this one holder.
     */
    private ColumnRowMappingArray mappingArray;

    public ResultElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
        mappingArray = new ColumnRowMappingArray();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        // Casts the base cell, so a stored cell that is not a ResultCellElement raises
        // ClassCastException.
        return (ResultCellElement) super.getCellElement(column, row);
    }

    public int[] getRowMappingArray() {
        return mappingArray.getRowMappingArray();
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        mappingArray.setRowMappingArray(rowMappingArray);
    }

    public int[] getColumnMappingArray() {
        return mappingArray.getColumnMappingArray();
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.mappingArray.setColumnMappingArray(columnMappingArray);
    }


    public UNIT getEffectiveHeight() {
        return ReportHelper.getTotalRowHeight(this);
    }

    public UNIT getEffectiveWidth() {
        return ReportHelper.getTotalColumnWidth(this);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        mappingArray.readColumnRowMappingXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        mappingArray.writeColumnRowMappings(writer);
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        super.writeCommonXML(writer);
        mappingArray.writeColumnRowMappings(writer);
    }

}
