/*
 * Fills an in-memory HSQLDB table with the IDs 1 to 25, then builds a one-sheet workbook whose
 * only cell is a down-expanding data column over that table. It uses the DRIVER, downCell and
 * column helpers of ReportElementContextTest. The workbook is executed with an empty parameter
 * map. Its result is then split into a page set using the paper settings read back from the
 * result, and each page's row count and first ID are checked.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.MM;

import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

/**
 * A data column of 25 rows, each 10 mm high, on paper with 100 mm of printable height, pages
 * into 10, 10 and 5 rows, in data order.
 */
public class PagingTest {

	/**
	 * Its own in-memory database name, so the ITEMS table stays apart from the SALES table of
	 * ReportElementContextTest.
	 */
	static final String URL = "jdbc:hsqldb:mem:engine_paging";

	@BeforeClass
	public static void createTable() throws Exception {
		Class.forName(ReportElementContextTest.DRIVER);
		Connection con = DriverManager.getConnection(URL, "SA", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ITEMS (ID INT)");
		for (int i = 1; i <= 25; i++) {
			st.execute("INSERT INTO ITEMS VALUES (" + i + ")");
		}
		st.close();
		con.close();
	}

	@Test
	public void tallResultBreaksIntoPagesOfWholeRows() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(ReportElementContextTest.downCell(0, 0, ReportElementContextTest.column("ID")));
		sheet.setRowHeight(0, new MM(10));
		ReportSettings settings = new ReportSettings();
		PaperSetting paper = new PaperSetting();
		// With zero margins the full 100 mm is printable, so 10 mm rows give 100 / 10 = 10 rows
		// per page.
		paper.setPaperSize(new PaperSize(new MM(200), new MM(100)));
		paper.setMargin(new Margin(new MM(0), new MM(0), new MM(0), new MM(0)));
		settings.setPaperSetting(paper);
		sheet.setReportSettings(settings);

		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);
		book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection(ReportElementContextTest.DRIVER, URL, "SA", ""),
				"SELECT ID FROM ITEMS ORDER BY ID"));
		ResultWorkBook result = book.execute(new HashMap());

		PageSet pages = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result));

		assertEquals(3, pages.size());
		int[] rows = {10, 10, 5};
		// The ID expected at the top of each page: 1, then 1 + 10 = 11, then 11 + 10 = 21.
		int first = 1;
		for (int i = 0; i < rows.length; i++) {
			ClippedECPage page = pages.getPage(i).getDefaultPage();
			assertEquals(rows[i], page.getRowCount());
			assertEquals(first, ((Number) page.getCellValue(0, 0)).intValue());
			first += rows[i];
		}
		assertEquals(3, pages.getPage(2).getTotalPages());
	}
}
