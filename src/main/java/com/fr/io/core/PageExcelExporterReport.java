package com.fr.io.core;

import com.fr.page.ClippedECPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Several pages of a paged report laid side by side as one sheet: the page columns
 * [columnPages.from, columnPages.to) and page rows [rowPages.from, rowPages.to), both counted from
 * 1. Pages are found in the page set by the page order: 0 goes down a page column first, 1 goes
 * across a page row first. Column widths come from the first selected page row and row heights
 * from the first selected page column; a cell keeps its place inside its page.
 */
public class PageExcelExporterReport extends AbstractExporterReport {

	/**
	 * Built once in the constructor; the iterators below hand out these same lists.
	 */
	private List cellList = new ArrayList();
	private List floatList = new ArrayList();
	private List columnWidthList = new ArrayList();
	private List rowHeightList = new ArrayList();

	/**
	 * @param report      the report the pages were cut from
	 * @param pageSet     its pages
	 * @param columnPages page columns of this sheet, from 1, end excluded
	 * @param rowPages    page rows of this sheet, from 1, end excluded
	 * @param pageRange   first page number of the report and the total of pages of the export
	 * @param pageCounts  {page columns, page rows} of the report
	 * @param pageOrder   0: down then across, 1: across then down
	 */
	public PageExcelExporterReport(Report report, PageSet pageSet, FT columnPages, FT rowPages,
								   FT pageRange, int[] pageCounts, int pageOrder) {
		super(report);
		// Both counts are needed to turn a page's position into its index in the page set.
		int pageColumns = pageCounts[0];
		int pageRows = pageCounts[1];

		// One entry per selected page column: the sheet column it starts at and its left edge in
		// FU.
		int[] columnOffsets = new int[columnPages.to - columnPages.from];
		long[] leftOffsets = new long[columnOffsets.length];
		int[] rowOffsets = new int[rowPages.to - rowPages.from];
		long[] topOffsets = new long[rowOffsets.length];

		for (int pc = columnPages.from; pc < columnPages.to; pc++) {
			// Widths come from the first selected page row only, so pages further down are laid on
			// these same columns.
			ClippedECPage page = getPage(pageSet, pc - 1, rowPages.from - 1, pageColumns, pageRows, pageOrder);
			// Offsets are taken before the page's own columns are added. Example: pages of 4 and 3
			// columns start at sheet columns 0 and 4.
			columnOffsets[pc - columnPages.from] = columnWidthList.size();
			leftOffsets[pc - columnPages.from] = sum(columnWidthList);
			// A missing page adds no columns.
			for (int i = 0; page != null && i < page.getColumnCount(); i++) {
				columnWidthList.add(page.getColumnWidth(i));
			}
		}
		for (int pr = rowPages.from; pr < rowPages.to; pr++) {
			// Heights come from the first selected page column only.
			ClippedECPage page = getPage(pageSet, columnPages.from - 1, pr - 1, pageColumns, pageRows, pageOrder);
			rowOffsets[pr - rowPages.from] = rowHeightList.size();
			topOffsets[pr - rowPages.from] = sum(rowHeightList);
			for (int i = 0; page != null && i < page.getRowCount(); i++) {
				rowHeightList.add(page.getRowHeight(i));
			}
		}

		for (int pc = columnPages.from; pc < columnPages.to; pc++) {
			for (int pr = rowPages.from; pr < rowPages.to; pr++) {
				ClippedECPage page = getPage(pageSet, pc - 1, pr - 1, pageColumns, pageRows, pageOrder);
				// A missing page adds no cells or floats.
				if (page == null) {
					continue;
				}
				int columnOffset = columnOffsets[pc - columnPages.from];
				int rowOffset = rowOffsets[pr - rowPages.from];
				for (Iterator it = page.cellIterator(); it.hasNext(); ) {
					CellElement ce = (CellElement) it.next();
					cellList.add(ce.deriveCellElement(ce.getColumn() + columnOffset, ce.getRow() + rowOffset,
							ce.getColumnSpan(), ce.getRowSpan()));
				}
				for (Iterator it = page.floatIterator(); it.hasNext(); ) {
					FloatElement fe = (FloatElement) it.next();
					// The position inside the clipped page is used when it is set; otherwise the
					// float's own position is used.
					UNIT left = fe.getLeftDistance_inClippedPage() == null ? fe.getLeftDistance() : fe.getLeftDistance_inClippedPage();
					UNIT top = fe.getTopDistance_inClippedPage() == null ? fe.getTopDistance() : fe.getTopDistance_inClippedPage();
					try {
						FloatElement moved = (FloatElement) fe.clone();
						// A clone is moved, so the page's own element keeps its place.
						moved.setLeftDistance(FU.getInstance(left.toFU() + leftOffsets[pc - columnPages.from]));
						moved.setTopDistance(FU.getInstance(top.toFU() + topOffsets[pr - rowPages.from]));
						floatList.add(moved);
					} catch (CloneNotSupportedException e) {
						// FloatElement always clones
					}
				}
			}
		}
	}

	private static ClippedECPage getPage(PageSet pageSet, int pc, int pr, int pageColumns, int pageRows, int pageOrder) {
		// Order 0 counts down a page column first, and order 1 across a page row first. Example:
		// with 3 page rows under order 0, page column 1 and page row 2 is index 1 * 3 + 2 = 5.
		int index = pageOrder == 0 ? pc * pageRows + pr : pr * pageColumns + pc;
		// An index outside the page set gives no page instead of throwing.
		if (index < 0 || index >= pageSet.size()) {
			return null;
		}
		return ExporterUtils.support(pageSet.getPage(index));
	}

	private static long sum(List unitList) {
		long sum = 0;
		for (int i = 0; i < unitList.size(); i++) {
			sum += ((UNIT) unitList.get(i)).toFU();
		}
		return sum;
	}

	public int getColumnCount() {
		return columnWidthList.size();
	}

	public int getRowCount() {
		return rowHeightList.size();
	}

	public FU getColumnWidth(int column) {
		// A column past the list answers a width of 0 instead of throwing.
		return column < columnWidthList.size() ? (FU) columnWidthList.get(column) : FU.getInstance(0);
	}

	public FU getRowHeight(int row) {
		return row < rowHeightList.size() ? (FU) rowHeightList.get(row) : FU.getInstance(0);
	}

	public Iterator cellIterator() {
		return cellList.iterator();
	}

	public Iterator floatIterator() {
		return floatList.iterator();
	}
}
