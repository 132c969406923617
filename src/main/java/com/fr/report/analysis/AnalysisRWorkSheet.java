/*
 * Holds the computed grid of a data analysis report, together with the expansion-box grid from
 * calculation, which getBEB looks up by template position, and optional row and column filter
 * marks. Cells default to view cells. Setting one cell's value recalculates the whole sheet and
 * returns an entry for every cell that still holds a formula, tagged with this sheet's index in
 * its book. HTML output writes the grid first and then the float elements positioned over it.
 * Cloning copies the filter mark arrays so the copy does not share them.
 */
package com.fr.report.analysis;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.report.AnalyECReport;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.core.element.AbstractBox;
import com.fr.report.core.element.CellBox;
import com.fr.report.core.element.CellRelation;
import com.fr.report.core.element.RelationEntry;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据分析的结果报表. 保留计算时的扩展区域网格, 排序, 过滤和分组时按它找单元格的来源.
 * 行(列)过滤标记说明每一行(列)是否被过滤掉, 没有过滤时为null.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyECReport {

	/**
	 * One shared creator with no state; each call still returns a new DefaultViewCellElement.
	 */
	private static final CellElementCaseCreator VIEW_CELL_CREATOR = new CellElementCaseCreator() {
		public CellElement createDefaultCellElementCase() {
			return new DefaultViewCellElement();
		}
	};

	/**
	 * Transient, so Java serialization drops it, and getBEB then returns null for every position.
	 */
	private transient CellBox[][] bebGrid;
	private int[] rowFilterMarks;
	private int[] columnFilterMarks;

	public AnalysisRWorkSheet() {
		// Leaves the grid null, so getBEB returns null for every position.
		this(null);
	}

	/**
	 * @param bebGrid 计算时的扩展区域网格, 按[行][列]
	 */
	public AnalysisRWorkSheet(CellBox[][] bebGrid) {
		super();
		this.bebGrid = bebGrid;
	}

	protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
		return VIEW_CELL_CREATOR;
	}

	protected CellElement createDefaultCellElementCase() {
		return new DefaultViewCellElement();
	}

	/**
	 * 模板中该位置的扩展区域, 超出网格时为null
	 */
	public AbstractBox getBEB(int column, int row) {
		// Bounds are checked per row, so rows of different lengths work. With 3 rows where row 1
		// holds 2 boxes, getBEB(2, 1) is null while getBEB(1, 1) returns bebGrid[1][1]. The array
		// is indexed row first, the reverse of the argument order.
		if (bebGrid == null || row < 0 || row >= bebGrid.length || column < 0 || column >= bebGrid[row].length) {
			return null;
		}
		return bebGrid[row][column];
	}

	public int[] getRowFilterMarks() {
		return rowFilterMarks;
	}

	/**
	 * The array is kept and returned by reference, and only clone makes a copy.
	 */
	public void setRowFilterMarks(int[] rowFilterMarks) {
		this.rowFilterMarks = rowFilterMarks;
	}

	public int[] getColumnFilterMarks() {
		return columnFilterMarks;
	}

	public void setColumnFilterMarks(int[] columnFilterMarks) {
		this.columnFilterMarks = columnFilterMarks;
	}

	/**
	 * The real size is just the stored size. Filter marks are not applied, for rows here or for
	 * columns below.
	 */
	public UNIT getRealRowHeight(int row) {
		return getRowHeight(row);
	}

	public UNIT getRealColumnWidth(int column) {
		return getColumnWidth(column);
	}

	//----------------------------------------------------------------
	// 单元格
	//----------------------------------------------------------------

	public AnalyCellElement getAnalyCellElement(int column, int row) {
		// The cast assumes every stored cell is an AnalyCellElement; any other cell type throws
		// ClassCastException.
		return (AnalyCellElement) super.getCellElement(column, row);
	}

	public void addCellElement(AnalyCellElement cellElement) {
		super.addCellElement(cellElement);
	}

	public void addCellElement(AnalyCellElement cellElement, boolean overwrite) {
		super.addCellElement(cellElement, overwrite);
	}

	public boolean removeCellElement(AnalyCellElement cellElement) {
		return super.removeCellElement(cellElement);
	}

	public AnalyCellElement removeAnalyCellElement(int column, int row) {
		return (AnalyCellElement) super.removeCellElement(column, row);
	}

	//----------------------------------------------------------------
	// 重算
	//----------------------------------------------------------------

	/**
	 * 分析报表不记公式间的引用关系
	 */
	public CellRelation getFormulaRelation(ColumnRow columnRow) {
		return null;
	}

	/**
	 * 改一个单元格的值后重算报表中所有的结果公式.
	 *
	 * @return 有公式的单元格的RelationEntry
	 */
	public List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) throws Exception {
		CellElement ce = getCellElement(columnRow.getColumn(), columnRow.getRow());
		// An empty position gets a new view cell holding the value, added without overwriting. An
		// existing cell only has its value replaced.
		if (ce == null) {
			ce = new DefaultViewCellElement(columnRow.getColumn(), columnRow.getRow(), value);
			addCellElement((AnalyCellElement) ce, false);
		} else {
			ce.setValue(value);
		}
		// The whole sheet is recalculated, not only the cells that depend on columnRow, so every
		// formula cell is reported back.
		recalculate(this, parameterMap);
		// Finds this sheet's index in the book by identity. The loop stops at the last index, so a
		// sheet that is not found gets the last index, and a sheet without a book gets 0. Example:
		// with 3 reports and this sheet second, the loop stops at 1.
		int sheetIndex = 0;
		while (getBook() != null && sheetIndex < getBook().getReportCount() - 1 && getBook().getReport(sheetIndex) != this) {
			sheetIndex++;
		}
		List changed = new ArrayList();
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement cell = (CellElement) it.next();
			// Cells are chosen by whether they hold a Formula after recalculation, not by whether
			// their value changed.
			if (cell.getValue() instanceof Formula) {
				changed.add(new RelationEntry(sheetIndex, cell));
			}
		}
		return changed;
	}

	//----------------------------------------------------------------
	// 网页
	//----------------------------------------------------------------

	public void writeHtml(Tag html, HTMLWriter writer, CellHtmlWriter cellHtmlWriter, int row, Repository repository) {
		// The grid goes in first, and the float elements are then added to the same tag as
		// absolutely positioned divs.
		html.sub(writer.writeReportToHtml(new WebElementReportCase(this, repository), row, cellHtmlWriter, repository));
		DynamicUnitList columns = ReportHelper.createColumnWidthList(this);
		DynamicUnitList rows = ReportHelper.createRowHeightList(this);
		int resolution = repository.getResolution();
		// The grid size in pixels is the total of all column widths and all row heights, kept at
		// least 1 by Math.max even for an empty sheet. The floats are placed with 0 offsets,
		// relative to this sheet's origin.
		AnalyUtils.writeFloatElement(floatIterator(),
				Math.max(columns.getRangeValueFromZero(getColumnCount()).toPixI(resolution), 1),
				Math.max(rows.getRangeValueFromZero(getRowCount()).toPixI(resolution), 1),
				html, 0, 0, repository);
	}

	public Object clone() throws CloneNotSupportedException {
		// Only the filter mark arrays are copied here, so changing them on the clone leaves the
		// original alone. bebGrid is not touched.
		AnalysisRWorkSheet cloned = (AnalysisRWorkSheet) super.clone();
		if (rowFilterMarks != null) {
			cloned.rowFilterMarks = rowFilterMarks.clone();
		}
		if (columnFilterMarks != null) {
			cloned.columnFilterMarks = columnFilterMarks.clone();
		}
		return cloned;
	}
}
