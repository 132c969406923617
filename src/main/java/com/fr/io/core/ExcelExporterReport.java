package com.fr.io.core;

import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One sheet-sized tile of a result report: columns [startColumn, startColumn + columnCount) and
 * rows [startRow, startRow + rowCount) of the report, moved to start at A1. A cell belongs to the
 * tile holding its top-left corner, and its span is cut at the tile's edge. A float element belongs
 * to the tile its top-left corner lies in, and is moved by the width and height of the columns and
 * rows before the tile. The book, settings, header and footer are the report's.
 */
public class ExcelExporterReport extends AbstractExporterReport {

	private ElementCase packee;
	private int startColumn;
	private int startRow;
	private int columnCount;
	private int rowCount;

	public ExcelExporterReport(ResultECReport report, int startColumn, int startRow, int columnCount, int rowCount) {
		// Here the report is both the source of the cells and the source of book and settings.
		this(report, report, startColumn, startRow, columnCount, rowCount);
	}

	protected ExcelExporterReport(ElementCase packee, Report source, int startColumn, int startRow, int columnCount, int rowCount) {
		super(source);
		this.packee = packee;
		this.startColumn = startColumn;
		this.startRow = startRow;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public FU getColumnWidth(int column) {
		// Sheet column 0 is report column startColumn. Sheet rows shift by startRow the same way.
		return packee.getColumnWidth(column + startColumn);
	}

	public FU getRowHeight(int row) {
		return packee.getRowHeight(row + startRow);
	}

	public Iterator cellIterator() {
		List list = new ArrayList();
		for (Iterator it = packee.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			int column = ce.getColumn() - startColumn;
			int row = ce.getRow() - startRow;
			// A cell whose top-left corner lies outside the tile is left out, even if its span
			// reaches into the tile.
			if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
				continue;
			}
			// Example: a cell at tile column 8 spanning 5 columns in a 10-column tile keeps a span
			// of 2.
			list.add(ce.deriveCellElement(column, row,
					Math.min(ce.getColumnSpan(), columnCount - column),
					Math.min(ce.getRowSpan(), rowCount - row)));
		}
		return list.iterator();
	}

	public Iterator floatIterator() {
		// left and top are the tile's offset in FU; right and bottom, summed next, are its far
		// edges.
		long left = 0;
		for (int i = 0; i < startColumn; i++) {
			left += packee.getColumnWidth(i).toFU();
		}
		long top = 0;
		for (int i = 0; i < startRow; i++) {
			top += packee.getRowHeight(i).toFU();
		}
		long right = left;
		for (int i = startColumn; i < startColumn + columnCount; i++) {
			right += packee.getColumnWidth(i).toFU();
		}
		long bottom = top;
		for (int i = startRow; i < startRow + rowCount; i++) {
			bottom += packee.getRowHeight(i).toFU();
		}
		// The last tile of a band also takes the floats beyond the last cell.
		boolean lastColumnTile = startColumn + columnCount >= packee.getColumnCount();
		boolean lastRowTile = startRow + rowCount >= packee.getRowCount();

		List list = new ArrayList();
		for (Iterator it = packee.floatIterator(); it.hasNext(); ) {
			FloatElement fe = (FloatElement) it.next();
			long x = fe.getLeftDistance().toFU();
			long y = fe.getTopDistance().toFU();
			// A float left of or above the tile is kept only by a tile in the first column or row
			// band. One at or past the far edge is kept only by the last band. So a float at a
			// negative position lands in the first tile.
			if ((x < left && startColumn > 0) || (x >= right && !lastColumnTile)
					|| (y < top && startRow > 0) || (y >= bottom && !lastRowTile)) {
				continue;
			}
			// The first tile needs no shift, so the element is kept as it is. Other tiles move a
			// clone and leave the source element unchanged.
			if (left == 0 && top == 0) {
				list.add(fe);
				continue;
			}
			try {
				FloatElement moved = (FloatElement) fe.clone();
				// Example: a float at x = 5000 in a tile whose earlier columns sum to 3000 is
				// placed at 2000.
				moved.setLeftDistance(FU.getInstance(x - left));
				moved.setTopDistance(FU.getInstance(y - top));
				list.add(moved);
			} catch (CloneNotSupportedException e) {
				// FloatElement always clones
			}
		}
		return list.iterator();
	}
}
