/*
 * Gives the Excel exporters a read-only sheet laid over another report, held in source.
 * getColumnCount, getRowCount, cellIterator and floatIterator are left to subclasses, and every
 * cell lookup here (a row, a column, a range, a single cell or its value) is found by scanning
 * cellIterator. Each lookup therefore costs one full pass and uses the subclass's coordinates.
 * Book, data source, settings, header and footer pass through from source, giving null when source
 * is null; the result book and page attributes come only from a ResultReport source. Every
 * mutator, as well as paging, recalculation, XML and clone, throws.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Read-only sheet view handed to the Excel exporters. Book, settings, header and footer come from
 * the report the view was cut from; subclasses answer the geometry and cell queries in their own
 * coordinates. Mutators, XML I/O, recalculation and paging throw UnsupportedOperationException,
 * like PageToSheetExcelExporterReport.
 */
public abstract class AbstractExporterReport implements ResultECReport {

	/**
	 * The report this view was cut from; it may be null, which each pass-through getter checks,
	 * and this class only reads it.
	 */
	protected Report source;

	protected AbstractExporterReport(Report source) {
		this.source = source;
	}

	/**
	 * 单元格按行再按列排, 与报表本身的cellIterator一样.
	 */
	public Iterator getColumn(int column) {
		// Asks for a one-column band across all rows; when getRowCount() is 0 the row range is
		// empty and no cell matches.
		return intersect(column, 0, 1, getRowCount());
	}

	public Iterator getRow(int row) {
		// The same band on the other axis: one row across getColumnCount() columns.
		return intersect(0, row, getColumnCount(), 1);
	}

	/**
	 * Returns the cells whose span overlaps the half-open rectangle [column, column + columnSpan)
	 * by [row, row + rowSpan), collected into a new list in cellIterator order.
	 */
	public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
		List list = new ArrayList();
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			// Two ranges overlap when each one starts before the other ends. For example, a cell
			// at column 2 with span 3 covers columns 2 to 4: querying column 4 with span 1 gives 2
			// < 5 and 4 < 5, so it matches, while column 5 fails on 5 < 5.
			if (ce.getColumn() < column + columnSpan && column < ce.getColumn() + ce.getColumnSpan()
					&& ce.getRow() < row + rowSpan && row < ce.getRow() + ce.getRowSpan()) {
				list.add(ce);
			}
		}
		return list.iterator();
	}

	public CellElement getCellElement(int column, int row) {
		// A merged cell is found from any position it covers, not only its top-left corner; when
		// several cells overlap the position, the first in cellIterator order is returned.
		Iterator it = intersect(column, row, 1, 1);
		return it.hasNext() ? (CellElement) it.next() : null;
	}

	public Object getCellValue(int column, int row) {
		CellElement ce = getCellElement(column, row);
		// Gives null both for an empty position and for a cell whose value is null.
		return ce == null ? null : ce.getValue();
	}

	public FloatElement getFloatElement(String name) {
		for (Iterator it = floatIterator(); it.hasNext(); ) {
			FloatElement fe = (FloatElement) it.next();
			// A null name never matches, not even a float whose own name is null; the first float
			// with an equal name wins.
			if (name != null && name.equals(fe.getName())) {
				return fe;
			}
		}
		return null;
	}

	/**
	 * Fresh lists each call: the exporters remove the hidden rows and columns from them.
	 */
	public DynamicUnitList getRowHeightList_DEC() {
		return ReportHelper.createRowHeightList(this);
	}

	public DynamicUnitList getColumnWidthList_DEC() {
		return ReportHelper.createColumnWidthList(this);
	}

	public Report getReport() {
		// The view stands for itself, so a caller asking for the report behind it gets this view,
		// not source.
		return this;
	}

	public boolean isCells() {
		// Always answers as a cell report, whatever source is, so exporters take the element-case
		// path for it.
		return true;
	}

	public boolean isElementCaseReport() {
		return true;
	}

	public Iterator iteratorOfElementCase() {
		// The view itself is the only element case, returned in a one-item list.
		List list = new ArrayList();
		list.add(this);
		return list.iterator();
	}

	public FineBook getBook() {
		return source == null ? null : source.getBook();
	}

	public ResultWorkBook getResultWorkBook() {
		// Only a ResultReport source has a result book; any other source, null included, gives
		// null.
		return source instanceof ResultReport ? ((ResultReport) source).getResultWorkBook() : null;
	}

	public TableDataSource getTableDataSource() {
		return source == null ? null : source.getTableDataSource();
	}

	public ReportSettings getReportSettings() {
		return source == null ? null : source.getReportSettings();
	}

	public ReportHF getHeader(int reportPageType) {
		return source == null ? null : source.getHeader(reportPageType);
	}

	public ReportHF getFooter(int reportPageType) {
		return source == null ? null : source.getFooter(reportPageType);
	}

	public ReportPageAttr getReportPageAttr() {
		// Same rule as getResultWorkBook: page attributes exist only for a ResultReport source.
		return source instanceof ResultReport ? ((ResultReport) source).getReportPageAttr() : null;
	}

	public void setReport(Report report) {
		// From here on, every setter and structural change throws UnsupportedOperationException,
		// so the view cannot be edited and exporters may only read it.
		throw new UnsupportedOperationException();
	}

	public UnitRectangle getBounds() {
		// getBounds and getCellCase throw even though they are getters, so exporter code has to
		// reach cells through the iterator and lookup methods above.
		throw new UnsupportedOperationException();
	}

	public void setBounds(UnitRectangle bounds) {
		throw new UnsupportedOperationException();
	}

	public void setColumnWidth(int column, UNIT width) {
		throw new UnsupportedOperationException();
	}

	public void setRowHeight(int row, UNIT height) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(CellElement ele) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(CellElement ele, boolean isMerged) {
		throw new UnsupportedOperationException();
	}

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

	public void insertColumn(int column) {
		throw new UnsupportedOperationException();
	}

	public void insertRow(int row) {
		throw new UnsupportedOperationException();
	}

	public void merge(int column, int row, int columnSpan, int rowSpan) {
		throw new UnsupportedOperationException();
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException();
	}

	public boolean removeCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException();
	}

	public CellElement removeCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public void removeColumn(int column) {
		throw new UnsupportedOperationException();
	}

	public void removeRow(int row) {
		throw new UnsupportedOperationException();
	}

	public void setCellValue(int column, int row, Object value) {
		throw new UnsupportedOperationException();
	}

	public void addFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementForward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementToFront(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}

	public boolean removeFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public FloatElement removeFloatElement(String name) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementBackward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementToBack(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	public PageSet generateReportPageSet(PaperSetting paperSetting) {
		// Paging and recalculation throw: this view cannot be paged again or recomputed.
		throw new UnsupportedOperationException();
	}

	public Calculator prepare4Recalculate(Map map) {
		throw new UnsupportedOperationException();
	}

	public void recalculate(Calculator calculator) {
		throw new UnsupportedOperationException();
	}

	public void recalculate(Report report, Map map) {
		throw new UnsupportedOperationException();
	}

	public void setFooter(int reportPageType, ReportHF footer) {
		throw new UnsupportedOperationException();
	}

	public void setHeader(int reportPageType, ReportHF header) {
		throw new UnsupportedOperationException();
	}

	public void setReportPageAttr(ReportPageAttr pageAttr) {
		throw new UnsupportedOperationException();
	}

	public void setReportSettings(ReportSettings reportSettings) {
		throw new UnsupportedOperationException();
	}

	public void setResultWorkBook(ResultWorkBook book) {
		throw new UnsupportedOperationException();
	}

	public ResultBlock getResultBlock(int index) {
		// Result-report lookups (blocks, result cells, and row and column mapping arrays) throw
		// too; only the element-case lookups above are answered.
		throw new UnsupportedOperationException();
	}

	public ResultCellElement getResultCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	public int[] getRowMappingArray() {
		throw new UnsupportedOperationException();
	}

	public void setRowMappingArray(int[] rowMappingArray) {
		throw new UnsupportedOperationException();
	}

	public int[] getColumnMappingArray() {
		throw new UnsupportedOperationException();
	}

	public void setColumnMappingArray(int[] columnMappingArray) {
		throw new UnsupportedOperationException();
	}

	public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
		throw new UnsupportedOperationException();
	}

	public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		// XML reading and writing throw, so the view cannot be loaded or saved as a template.
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void writeCommonXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused with the checked CloneNotSupportedException, as clone's contract
		// expects, rather than with UnsupportedOperationException.
		throw new CloneNotSupportedException();
	}
}
