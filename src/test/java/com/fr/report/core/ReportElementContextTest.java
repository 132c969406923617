/*
 * Sets up an in-memory SALES table and a few static helpers that PagingTest also uses. column
 * binds a data column to the data set named ds, downCell wraps a value in a cell with an expand
 * attribute, and valueOf reads a result cell through any Formula. Each test builds a WorkSheet and
 * adds it to a WorkBook, then either executes the book with an empty parameter map and inspects
 * the ResultECReport, or calls SheetUtils on the template directly. The cases cover grouping with
 * a summary and a formula, an unconditional highlight, hyperlink parameters, default left parents
 * and a header formula.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.util.function.SumFunction;
import com.fr.general.data.TableDataColumn;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.headerfooter.FormulaHFElement;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.ForegroundHighlightAction;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.HyperlinkHighlightAction;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;

import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

/**
 * A template over SQL table data: a grouped data column that expands down, a summed data column
 * beside it and a formula on the summed cell. Calculated, it has one row per group.
 */
public class ReportElementContextTest {

	static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
	static final String URL = "jdbc:hsqldb:mem:engine_calc";

	@BeforeClass
	public static void createTable() throws Exception {
		// As EngineModule does at start: formulas compute with the values of the cells they name.
		CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
		Class.forName(DRIVER);
		Connection con = DriverManager.getConnection(URL, "SA", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE SALES (ID INT, REGION VARCHAR(10), AMOUNT INT)");
		// Ordered by ID the regions come as east, west, east, so the grouped result has east
		// first: east 10 + 5 = 15, west 7.
		st.execute("INSERT INTO SALES VALUES (1, 'east', 10), (2, 'west', 7), (3, 'east', 5)");
		st.close();
		con.close();
	}

	static DSColumn column(String name) throws Exception {
		DSColumn column = new DSColumn();
		column.setDSName("ds");
		// The column name is set by reading it from a one-element XML string, so name is placed
		// inside the attribute as it is given.
		column.setColumn(TableDataColumn.readXML(XMLableReader.createXMLableReader("<A columnName=\"" + name + "\"/>")));
		return column;
	}

	static DefaultTemplateCellElement downCell(int col, int row, Object value) {
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(col, row, value);
		CellExpandAttr expand = new CellExpandAttr();
		// Cells built here are the ones the tests expect to grow one row per record, as the 25
		// rows of PagingTest and the two region rows show.
		expand.setDirection((byte) 0);
		cell.setCellExpandAttr(expand);
		return cell;
	}

	static Object valueOf(ResultECReport report, int col, int row) {
		Object value = report.getCellValue(col, row);
		// Formula cells keep the Formula object in the result, with the computed value in
		// getResult; other cells are returned unchanged.
		return value instanceof Formula ? ((Formula) value).getResult() : value;
	}

	@Test
	public void groupSummaryAndFormulaExpandOneRowPerGroup() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(downCell(0, 0, column("REGION")));
		DSColumn amount = column("AMOUNT");
		SummaryGrouper sum = new SummaryGrouper();
		sum.setFunction(new SumFunction());
		amount.setGrouper(sum);
		// B1 gets no expand attribute, yet the assertions show it repeating once per region of A1
		// and holding that group's sum.
		sheet.addCellElement(new DefaultTemplateCellElement(1, 0, amount));
		// C1 doubles the B1 of its own row: 15 * 2 = 30 for east and 7 * 2 = 14 for west, which
		// relies on the value converter set in createTable.
		sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=B1*2")));

		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);
		book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection(DRIVER, URL, "SA", ""),
				"SELECT REGION, AMOUNT FROM SALES ORDER BY ID"));

		ResultWorkBook result = book.execute(new HashMap());
		ResultECReport report = (ResultECReport) result.getResultReport(0);

		assertEquals(2, report.getRowCount());
		assertEquals("east", valueOf(report, 0, 0));
		assertEquals(15, ((Number) valueOf(report, 1, 0)).intValue());
		assertEquals(30, ((Number) valueOf(report, 2, 0)).intValue());
		assertEquals("west", valueOf(report, 0, 1));
		assertEquals(7, ((Number) valueOf(report, 1, 1)).intValue());
		assertEquals(14, ((Number) valueOf(report, 2, 1)).intValue());
	}

	@Test
	public void highlightWithoutConditionAppliesToTheCell() throws Exception {
		WorkSheet sheet = new WorkSheet();
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "x");
		DefaultHighlight highlight = new DefaultHighlight();
		highlight.addHighlightAction(new ForegroundHighlightAction(Color.red, 0));
		// A hyperlink action sits beside the colour action; the assertion checks only that the red
		// foreground still reaches the cell's font.
		highlight.addHighlightAction(new HyperlinkHighlightAction());
		cell.setHighlightGroup(new HighlightGroup(new Highlight[]{highlight}));
		sheet.addCellElement(cell);
		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);

		ResultECReport report = (ResultECReport) book.execute(new HashMap()).getResultReport(0);

		assertEquals(Color.red, report.getCellElement(0, 0).getStyle().getFRFont().getForeground());
	}

	@Test
	public void hyperlinkAfterOneWithoutScriptGetsItsParameterComputed() throws Exception {
		WorkSheet sheet = new WorkSheet();
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "x");
		JavaScriptImpl js = new JavaScriptImpl("go()");
		js.setParameters(new ParameterProvider[]{new Parameter("p", new Formula("=1+1"))});
		// The first entry has a null script, and the test checks that the entry after it still
		// gets its parameter computed.
		cell.setNameHyperlinkGroup(new NameJavaScriptGroup(new NameJavaScript[]{new NameJavaScript("none", null), new NameJavaScript("go", js)}));
		sheet.addCellElement(cell);
		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);

		ResultECReport report = (ResultECReport) book.execute(new HashMap()).getResultReport(0);

		JavaScript link = report.getCellElement(0, 0).getNameHyperlinkGroup().getNameHyperlink(1).getJavaScript();
		// The parameter keeps its Formula value after execution, with =1+1 evaluated to 2 in its
		// result.
		assertEquals(2, ((Number) ((Formula) link.getParameters()[0].getValue()).getResult()).intValue());
	}

	@Test
	public void defaultParentIsNearestDownExpandingCellOnTheLeft() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(downCell(0, 0, column("REGION")));
		sheet.addCellElement(new DefaultTemplateCellElement(1, 0, "fixed"));
		sheet.addCellElement(downCell(2, 0, column("AMOUNT")));
		DefaultTemplateCellElement right = new DefaultTemplateCellElement(3, 0, "x");
		sheet.addCellElement(right);

		// Works on the template alone, with no execution or data, and fills in each cell's left
		// parent.
		SheetUtils.calculateDefaultParent(sheet);

		// D1 takes C1, the nearest down-expanding cell to its left; B1 is passed over as a parent
		// and takes A1; A1 has nothing to its left and stays null.
		assertEquals("C1", right.getCellExpandAttr().getLeftParentColumnRow().toString());
		assertEquals("A1", sheet.getTemplateCellElement(1, 0).getCellExpandAttr().getLeftParentColumnRow().toString());
		assertEquals(null, sheet.getTemplateCellElement(0, 0).getCellExpandAttr().getLeftParentColumnRow());
	}

	@Test
	public void headerFormulaOfAnUnsetParameterShowsEmpty() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "x"));
		ReportHF header = new ReportHF();
		// $p names a parameter that the empty map passed to execute never sets.
		FormulaHFElement formula = new FormulaHFElement("=$p", null);
		header.getCenterList().add(formula);
		sheet.setHeader(0, header);
		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);

		ResultECReport report = (ResultECReport) book.execute(new HashMap()).getResultReport(0);

		assertEquals("x", valueOf(report, 0, 0));
		// Execution still fills the cell, and the header text comes out empty instead of failing.
		assertEquals("", formula.getText());
	}
}
