/*
 * Wraps one ReportPage so it can stand in wherever a ResultECReport is expected, as a read-only
 * view. Grid reads (column widths, row heights, counts, row, cell and float iterators) go through
 * the ElementGetter that ExporterUtils.support returns for the page. That getter is looked up anew
 * on each call, and the reads fall back to zero or null when there is none. Header, footer, page
 * attributes and settings come straight from the page. Editing, recalculation, XML, clone and
 * lookups of single cells or columns all throw, so callers may use only the read methods.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

public class PageToSheetExcelExporterReport implements ResultECReport {

    /**
     * The page every read method delegates to. It is set once by the constructor, never replaced
     * and not checked for null, so a null page makes the header, footer, attribute and settings
     * getters throw NullPointerException.
     */
    private ReportPage packeePage;

    /**
     * Holds the page by reference, so later changes to the page show through this view.
     */
    public PageToSheetExcelExporterReport(ReportPage packeePage) {
        this.packeePage = packeePage;
    }


    /**
     * Returns the adapter itself, so code asking for the report gets the same page-backed view.
     */
    public Report getReport() {
        return this;
    }

    /**
     * Throws: the wrapped page cannot be swapped for another report after construction.
     */
    public void setReport(Report elementcase) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No bounds are kept for the page, so this and setBounds throw.
     */
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Throws, so callers cannot enumerate element cases through this view even though it reports
     * itself as one.
     */
    @Override
    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Always reports cell content, matching isElementCaseReport, so callers treat this as a grid
     * of cells.
     */
    public boolean isCells() {
        return true;
    }

    @Override
    public FineBook getBook() {
        // No workbook is attached to a lone page, so this is null and getResultWorkBook below
        // returns null too.
        return null;
    }

    @Override
    public void setColumnWidth(int column, UNIT w) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRowHeight(int row, UNIT h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FU getColumnWidth(int column) {
        // Without an element getter the page has no grid to read, and each width reads as
        // UNIT.ZERO. The same fallback (zero for sizes and counts, null for iterators) repeats in
        // the readers below.
        ElementGetter support = ExporterUtils.support(packeePage);
        return support == null ? UNIT.ZERO : support.getColumnWidth(column);
    }

    @Override
    public FU getRowHeight(int row) {
        ElementGetter support = ExporterUtils.support(packeePage);
        return support == null ? UNIT.ZERO : support.getRowHeight(row);
    }

    @Override
    public Iterator cellIterator() {
        ElementGetter support = ExporterUtils.support(packeePage);
        // Returns null, not an empty iterator, when the page has no getter, so callers must check
        // before calling hasNext.
        return support == null ? null : support.cellIterator();
    }

    @Override
    public int getColumnCount() {
        ElementGetter support = ExporterUtils.support(packeePage);
        // Together with getRowCount, this bounds the rows and columns a caller may ask for. Both
        // are 0 when no getter exists, so a loop over them runs no times.
        return support == null ? 0 : support.getColumnCount();
    }

    @Override
    public Iterator getRow(int row) {
        ElementGetter support = ExporterUtils.support(packeePage);
        return support == null ? null : support.getRow(row);
    }

    @Override
    public int getRowCount() {
        ElementGetter support = ExporterUtils.support(packeePage);
        return support == null ? 0 : support.getRowCount();
    }

    @Override
    public Iterator floatIterator() {
        ElementGetter support = ExporterUtils.support(packeePage);
        return support == null ? null : support.floatIterator();
    }

    /**
     * The web argument is ignored: the page keeps one footer, returned whatever value is passed.
     * getHeader below does the same.
     */
    @Override
    public ReportHF getFooter(int web) {
        return packeePage.getFooter();
    }

    @Override
    public ReportHF getHeader(int web) {
        return packeePage.getHeader();
    }

    @Override
    public ReportPageAttr getReportPageAttr() {
        return packeePage.getReportPageAttr();
    }

    @Override
    public ReportSettings getReportSettings() {
        return packeePage.getReportSettings();
    }

    /**
     * Every cell and float mutator from here on throws, keeping the page's content as laid out.
     */
    public void addCellElement(CellElement ele) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(CellElement ele, boolean isMerged) {
        throw new UnsupportedOperationException();
    }

    /**
     * Single-cell lookup is not offered; readers must walk cellIterator or getRow instead.
     */
    @Override
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCellValue(int columnIndex, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getColumn(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator intersect(int columnIndex1, int rowIndex1, int columnIndex2, int rowIndex2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int columnIndex1, int rowIndex1, int columnIndex2, int rowIndex2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCellValue(int columnIndex, int rowIndex, Object v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSet generateReportPageSet(PaperSetting ps) {
        throw new UnsupportedOperationException();
    }

    /**
     * Recalculation entry points throw: this view never recomputes the results the page holds.
     */
    public Calculator prepare4Recalculate(Map map) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Calculator calc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFooter(int web, ReportHF header) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHeader(int web, ReportHF header) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportPageAttr(ReportPageAttr pageAttr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportSettings(ReportSettings reportSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Declares the checked CloneNotSupportedException rather than an unchecked one, so callers
        // of clone handle it like any non-cloneable object.
        throw new CloneNotSupportedException();
    }

    @Override
    public TableDataSource getTableDataSource() {
        // No table data travels with the page; callers get null, not an empty source.
        return null;
    }

    @Override
    public boolean isElementCaseReport() {
        return true;
    }

    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultWorkBook getResultWorkBook() {
        // Casting a null book gives null, so this yields null without a ClassCastException.
        return (ResultWorkBook) getBook();
    }

    @Override
    public void recalculate(Report report, Map map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setResultWorkBook(ResultWorkBook book) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Row and column mapping arrays are not kept; both their getters and setters throw.
     */
    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultCellElement getResultCellElement(int columnIndex, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * The cell case behind the page is not exposed, and no cell cache can be built or released
     * through this view.
     */
    public CellCase getCellCase() {
        throw new UnsupportedOperationException();
    }

    public void setCellCase(CellCase cellCase) {
        throw new UnsupportedOperationException();
    }

    public void recalculateCellCase() {
        throw new UnsupportedOperationException();
    }

    public void cacheCellElement(int rorc, int n, boolean containCellStyle) {
        throw new UnsupportedOperationException();
    }

    public void releaseCellElementCache() {
        throw new UnsupportedOperationException();
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        throw new UnsupportedOperationException();
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        throw new UnsupportedOperationException();
    }

}
