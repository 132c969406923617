package com.fr.io;

import static org.junit.Assert.assertEquals;

import com.fr.io.core.ExcelExporterReport;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;

import java.util.Iterator;

import org.junit.Test;

/**
 * A report larger than one sheet is cut into tiles; each tile is read from A1.
 */
public class ExcelExporterReportTest {

	/**
	 * Each JUnit test gets its own instance, so every test works on a freshly calculated report.
	 */
	private ResultECReport report = (ResultECReport) ExportTestBooks.calculated().getReport(0);

	@Test
	public void aCellPastTheTileEdgeIsCutAtTheEdge() {
		// The tile is two columns wide, so "Total", merged over three columns, keeps only the two
		// that fall inside it.
		ExcelExporterReport tile = new ExcelExporterReport(report, 0, 0, 2, 3);

		CellElement total = tile.getCellElement(0, 2);
		assertEquals("Total", total.getValue());
		assertEquals(2, total.getColumnSpan());
		assertEquals(2, tile.getColumnCount());
	}

	@Test
	public void aLaterTileMovesItsCellsToA1AndLeavesOutCellsStartingBefore() {
		ExcelExporterReport tile = new ExcelExporterReport(report, 1, 1, 2, 2);

		// 90 sits at B2 of the report, so it lands at A1 of a tile starting one row and one column
		// in.
		assertEquals(new Integer(90), tile.getCellValue(0, 0));
		int cells = 0;
		for (Iterator it = tile.cellIterator(); it.hasNext(); it.next()) {
			cells++;
		}
		// B2 and C2; "Total" starts in column A, which belongs to the first tile.
		assertEquals(2, cells);
		// Column widths move with their cells: tile column 0 takes report column 1's width.
		assertEquals(report.getColumnWidth(1), tile.getColumnWidth(0));
	}
}
