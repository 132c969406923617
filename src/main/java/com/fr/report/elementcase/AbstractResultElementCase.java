/*
 * Keeps a calculated element case together with its row and column mapping arrays, recalculates
 * its cells, and adds those arrays to its XML. recalculate clears old formula results, then passes
 * every cell from cellIterator to AnalyUtils with a new Calculator. AnalyUtils calls back through
 * the adapter field, which sends each result formula to the overridable
 * executeCellElementResultFormula. The mapping arrays come after the superclass content, both when
 * reading and when writing XML.
 */
package com.fr.report.elementcase;

import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.core.AnalyCellElementExecuteAdapter;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.stable.ColumnRowMappingArray;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractResultElementCase extends AbstractElementCase implements
        ResultElementCase, ResultBlock {
    
    /**
     * Owns both mapping arrays; the four accessors below hand straight through to it.
     */
    private ColumnRowMappingArray mappingArray = new ColumnRowMappingArray();
    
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
        mappingArray.setColumnMappingArray(columnMappingArray);
    }
    
    /**
     * The cast throws ClassCastException when the stored cell is not a ResultCellElement; null
     * passes through.
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) super.getCellElement(column, row);
    }
    
    /**
     * 重新计算
     * 
     * @param contextRpt
     *            前序模板
     * @param rptParams
     *            模板参数Map
     */
    public void recalculate(Report contextRpt, Map rptParams) {
        // Old formula results are cleared before any cell is evaluated, and the pass then uses a
        // freshly created Calculator.
        ReportHelper.clearFormulaResult(this);
        Iterator iterator = this.cellIterator();
        recalculate(contextRpt, Calculator.createCalculator(), rptParams, iterator);
    }
    
    /**
     * 对迭代器给出的单元格重新计算
     * @param contextRpt
     * @param cal
     * @param rptParams
     * @param it
     */
    protected void recalculate(Report contextRpt, Calculator cal, Map rptParams, Iterator it) {
        // Protected so a subclass can recalculate just the cells its own iterator yields.
        AnalyUtils.recalculate(adapter, contextRpt, cal, rptParams, it);
    }
    
    /**
     * The FineBook it receives is passed on as the TableDataSource argument, which compiles
     * because FineBook is a TableDataSource.
     */
    private AnalyCellElementExecuteAdapter adapter = new AnalyCellElementExecuteAdapter() {
        public void executeCellElementResultFormula(Calculator cal, ResultFormula formula, Report contextRpt, FineBook fineBook,
                ResultCellElement editingCellElement) {
            AbstractResultElementCase.this.executeCellElementResultFormula(cal, formula, contextRpt, fineBook, editingCellElement);
        }
    };
    
    protected void executeCellElementResultFormula(Calculator cal, ResultFormula formula, Report contextRpt, 
                                            TableDataSource ds, ResultCellElement editingCellElement) {
        // Override to change how one result formula is evaluated; the default sets ScriptUtils'
        // final flag to true.
        ScriptUtils.executeCellElementResultFormula(cal, formula, contextRpt, ds, editingCellElement, true);
    }
    
    
    
    
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Reads the mappings after the superclass content, the same order writeXML writes them in.
        mappingArray.readColumnRowMappingXML(reader);
    }
    
    /**
     * 输出XML
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        mappingArray.writeColumnRowMappings(writer);
    }
    
    /**
     * 输出公共部分的XML
     * @param writer
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        super.writeCommonXML(writer);
        mappingArray.writeColumnRowMappings(writer);
    }
}
