/*
 * Exercises the write, edit, database-commit, submit, Excel-import, row append and delete,
 * attachment, analysis and ad hoc services of a WebAppServer that has one data connection, "db",
 * on an in-memory HSQLDB. Requests go through the servlet with get. Where the servlet answers with
 * a licence refusal naming a function, the test builds a ServiceCall and invokes the action class
 * with the session ID, to check what the action does behind that check. Several tests write a
 * changed or new .cpt template into the environment's reportlets folder, open a write or edit
 * session on it, and check the result in a table read back by rowsOf or in the session's shown
 * workbook. upload wraps a request so that it returns a fixed multipart body, used for attachments
 * and by importExcel.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.data.core.db.dml.Table;
import com.fr.file.DatasourceManager;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.WriteECReport;
import com.fr.web.ServiceCall;
import com.fr.web.WebAppServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.DBManipulation;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import static com.fr.web.core.service.ReportletServletTest.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Writing, editing, submitting to a database, Excel submit and the analysis services, through the
 * servlet; those behind a licence check answer with its refusal, and are tried behind it.
 */
public class WriteSubmitServicesTest {

	/**
	 * One in-memory database serves every test, so each test that writes creates a table under its
	 * own name.
	 */
	private static final String URL = "jdbc:hsqldb:mem:webwrite";

	/**
	 * Started once for the class and stopped in stop; every get and every session ID depends on
	 * it.
	 */
	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
		// Registers connection "db" on URL, so templates and DML configs naming dsName "db" write
		// to the same database the tests read with DriverManager.
		DatasourceManager.readInputStream(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"db\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
				+ "</Connection></ConnectionMap></DatasourceManager>").getBytes("UTF-8")));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String query) throws Exception {
		// Sends the query to /ReportServer and returns the body as text.
		return server.get("/ReportServer?" + query).text();
	}

	/**
	 * Arguments are taken in name and value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException at i + 1.
	 */
	private static ServiceCall call(String... namesAndValues) {
		Map params = new HashMap();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new ServiceCall(params, ServiceCall.NOBODY);
	}

	@Test
	public void writeIsRefusedAndBehindItsCheckReadsTheCells() throws Exception {
		// op=write opens a write session on demo.cpt, and sessionOf reads its ID from the page.
		String session = sessionOf(get("reportlet=demo.cpt&op=write"));
		// Through the servlet the answer names ONLINE_WRITE, the licence refusal; the action is
		// then called directly to read the cells.
		assertTrue(get("op=fr_write&cmd=read_w_content&sessionID=" + session).indexOf("ONLINE_WRITE") != -1);
		ServiceCall call = call("reportIndex", "0");
		new WriteReadContentAction().actionCMD(call.req, call.res, session);
		String content = call.text();
		// North and 25 are cells of demo.cpt, so their presence shows that the report content was
		// read.
		assertTrue(content, content.indexOf(">North<") != -1 && content.indexOf(">25<") != -1);
	}

	@Test
	public void dbcommitWithoutAReportSessionIsRefused() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		// The table exists before the commit, so an empty result from rowsOf shows that nothing
		// was inserted.
		conn.createStatement().execute("CREATE TABLE SALES_LOG (REGION VARCHAR(20) PRIMARY KEY, AMOUNT INT)");
		IntelliDMLConfig config = new IntelliDMLConfig();
		config.setTable(new Table("SALES_LOG"));
		config.addColumnConfig(new ColumnConfig("REGION", "South", true, false));
		config.addColumnConfig(new ColumnConfig("AMOUNT", new Integer(4), false, false));
		DBManipulation dbm = new DBManipulation();
		dbm.setDBName("db");
		dbm.setDmlConfig(config);
		// The DML config is sent as URL-encoded XML with no sessionID; the server answers "time
		// out." and the table stays empty.
		String answer = get("op=dbcommit&xmlconf=" + URLEncoder.encode(GeneralXMLTools.writeXMLableAsString(dbm), "UTF-8"));
		assertTrue(answer, answer.indexOf("time out.") != -1);
		assertEquals("", rowsOf(conn, "SALES_LOG"));
		conn.close();
	}

	@Test
	public void dbcommitOfAWriteSessionInsertsTheCellsOfTheRows() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		conn.createStatement().execute("CREATE TABLE WLOG (REGION VARCHAR(20) PRIMARY KEY, AMOUNT INT)");
		String session = sessionOf(get("reportlet=demo.cpt&op=write"));
		// The config binds REGION to column 0, row 2 and AMOUNT to column 1, row 2 of demo.cpt,
		// with REGION as key; committing the write session inserts one row per expanded region,
		// read back by amount as North 3, West 7, East 15.
		String xml = "<R class=\"com.fr.write.DBManipulation\"><Attributes dsName=\"db\"/><DMLConfig class=\"com.fr.write.config.IntelliDMLConfig\">"
				+ "<Table name=\"WLOG\"/><ColumnConfig name=\"REGION\" isKey=\"true\"><ColumnRow column=\"0\" row=\"2\"/></ColumnConfig>"
				+ "<ColumnConfig name=\"AMOUNT\"><ColumnRow column=\"1\" row=\"2\"/></ColumnConfig></DMLConfig></R>";
		assertEquals("{}", get("op=dbcommit&sessionID=" + session + "&xmlconf=" + URLEncoder.encode(xml, "UTF-8")));
		assertEquals("North 3;West 7;East 15;", rowsOf(conn, "WLOG"));
		conn.close();
	}

	@Test
	public void submitIsRefusedAndBehindItsCheckWritesTheWrittenCells() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		conn.createStatement().execute("CREATE TABLE WLOG2 (REGION VARCHAR(20) PRIMARY KEY, AMOUNT INT)");
		// Copies demo.cpt as submit.cpt, with a built-in SQL submitter into WLOG2 inserted just
		// before ReportAttrSet.
		String demo = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/demo.cpt").toPath()), "UTF-8");
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/submit.cpt")), "UTF-8");
		w.write(demo.replace("<ReportAttrSet>", "<ReportWriteAttr><Submiter class=\"com.fr.report.write.BuiltInSQLSubmiter\" name=\"log\">"
				+ "<Attributes dsName=\"db\"/><DMLConfig class=\"com.fr.write.config.IntelliDMLConfig\"><Table name=\"WLOG2\"/>"
				+ "<ColumnConfig name=\"REGION\" isKey=\"true\"><ColumnRow column=\"0\" row=\"2\"/></ColumnConfig>"
				+ "<ColumnConfig name=\"AMOUNT\"><ColumnRow column=\"1\" row=\"2\"/></ColumnConfig></DMLConfig></Submiter></ReportWriteAttr><ReportAttrSet>"));
		w.close();
		String session = sessionOf(get("reportlet=submit.cpt&op=write"));
		assertTrue(get("op=fr_write&cmd=submit_w_report&sessionID=" + session).indexOf("ONLINE_WRITE") != -1);
		// Writes 70 into column 1, row 3 of report 0 before submitting; the submitted rows then
		// show West as 70 instead of 7, so it sorts last.
		ServiceCall write = call("reportXML", "<RWorkBook><Report class=\"com.fr.report.page.PageRWorkSheet\" name=\"0\"><CellElementList>"
				+ "<C c=\"1\" r=\"3\"><O t=\"I\">70</O></C></CellElementList></Report></RWorkBook>");
		new WriteCalCellAction().actionCMD(write.req, write.res, session);
		ServiceCall submit = call("sessionID", session);
		new WriteSubmitReportAction().actionCMD(submit.req, submit.res, session);
		assertEquals("success", submit.text());
		assertEquals("North 3;East 15;West 70;", rowsOf(conn, "WLOG2"));
		conn.close();
	}

	@Test
	public void freeSQLSubmitInsertsTheParametersAsGiven() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		conn.createStatement().execute("CREATE TABLE FLOG (REGION VARCHAR(20), AMOUNT INT)");
		String demo = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/demo.cpt").toPath()), "UTF-8");
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/free.cpt")), "UTF-8");
		// The free SQL submitter fills ${region} and ${amount} from the session's parameters.
		w.write(demo.replace("<ReportAttrSet>", "<ReportWriteAttr><Submiter class=\"com.fr.report.write.FreeSQLSubmiter\" name=\"log\">"
				+ "<Attributes dsName=\"db\"/><SQL>INSERT INTO FLOG VALUES ('${region}', ${amount})</SQL></Submiter></ReportWriteAttr><ReportAttrSet>"));
		w.close();
		// O%27Hara arrives as O'Hara, and the row read back must hold exactly that name with
		// amount 5.
		String session = sessionOf(get("reportlet=free.cpt&op=write&region=O%27Hara&amount=5"));
		ServiceCall submit = call("sessionID", session);
		new WriteSubmitReportAction().actionCMD(submit.req, submit.res, session);
		assertEquals("success", submit.text());
		assertEquals("O'Hara 5;", rowsOf(conn, "FLOG"));
		conn.close();
	}

	@Test
	public void writingACellToReadItsOwnDependentEnds() throws Exception {
		String session = sessionOf(get("reportlet=demo.cpt&op=write"));
		// Puts the formula =C3 into column 1, row 2 of report 0.
		ServiceCall write = call("reportXML", "<RWorkBook><Report class=\"com.fr.report.page.PageRWorkSheet\" name=\"0\"><CellElementList>"
				+ "<C c=\"1\" r=\"2\"><O t=\"Formula\" class=\"Formula\"><Attributes>=C3</Attributes></O></C></CellElementList></Report></RWorkBook>");
		new WriteCalCellAction().actionCMD(write.req, write.res, session);
		// the total is sent back calculated again
		assertTrue(write.text(), write.text().indexOf("\"col\":1,\"row\":5") != -1);
	}

	/**
	 * The rows of a table, "REGION AMOUNT;" each, by amount.
	 */
	private static String rowsOf(Connection conn, String table) throws Exception {
		// ORDER BY AMOUNT gives a fixed order to compare against; an empty table gives "".
		ResultSet rs = conn.createStatement().executeQuery("SELECT REGION, AMOUNT FROM " + table + " ORDER BY AMOUNT");
		StringBuffer rows = new StringBuffer();
		while (rs.next()) {
			rows.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(';');
		}
		return rows.toString();
	}

	@Test
	public void editReadsTheCells() throws Exception {
		String session = sessionOf(get("reportlet=demo.cpt&op=edit"));
		// The page set up by edit_init loads its cells through read_e_content.
		assertTrue(get("op=fr_edit&cmd=edit_init&sessionID=" + session).indexOf("cmd=read_e_content") != -1);
		String content = get("op=fr_edit&cmd=read_e_content&reportIndex=0&sessionID=" + session);
		assertTrue(content, content.indexOf(">North<") != -1 && content.indexOf(">25<") != -1);
	}

	@Test
	public void editingACellRecalculatesItsDependents() throws Exception {
		String session = sessionOf(get("reportlet=demo.cpt&op=edit"));
		// Writing 50 into column 1, row 2 sends back the total at column 1, row 5 recalculated as
		// 60.
		String xml = "<RWorkBook><Report class=\"com.fr.report.page.PageRWorkSheet\" name=\"0\"><CellElementList>"
				+ "<C c=\"1\" r=\"2\"><O t=\"I\">50</O></C></CellElementList></Report></RWorkBook>";
		String cells = get("op=fr_edit&cmd=cal_edit_cell&reportIndex=0&sessionID=" + session + "&reportXML=" + URLEncoder.encode(xml, "UTF-8"));
		assertTrue(cells, cells.indexOf("{\"reportIndex\":0,\"col\":1,\"row\":5,\"value\":60}") != -1);
	}

	@Test
	public void pagingByPaperHeightShowsEachRowOnce() throws Exception {
		// demo.cpt on a paper two rows high, so its six rows take three pages
		String demo = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/demo.cpt").toPath()), "UTF-8");
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/short.cpt")), "UTF-8");
		w.write(demo.replace("height=\"10692000\"", "height=\"400000\"").replace("<ReportAttrSet>", "<ReportPageAttr/><ReportAttrSet>"));
		w.close();
		String session = sessionOf(get("reportlet=short.cpt&op=edit"));
		// __cutpage__=w with pn=3 asks for the third page only; the expected cells hold no row of
		// the earlier pages again.
		String last = get("op=fr_edit&cmd=read_e_content&reportIndex=0&__cutpage__=w&pn=3&sessionID=" + session);
		assertEquals("North|3|6|Total|25|", ReportletServletTest.cellsOf(last));
	}

	@Test
	public void editedReportIsSavedWithTheDefaultType() throws Exception {
		String session = sessionOf(get("reportlet=demo.cpt&op=edit"));
		// Saving writes resultlets/demo.cpr; its text stores North as a string and 25 as a number,
		// t="D" with value 25.0.
		assertEquals("success", get("op=fr_edit&cmd=save_e_report&sessionID=" + session));
		String saved = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "resultlets/demo.cpr").toPath()), "UTF-8");
		assertTrue(saved, saved.indexOf("<O>North</O>") != -1 && saved.indexOf("<O t=\"D\">25.0</O>") != -1);
	}

	@Test
	public void excelSubmitIsRefusedAndBehindItsCheckFillsTheEditableCell() throws Exception {
		// demo.cpt with a text editor on its title
		String demo = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/demo.cpt").toPath()), "UTF-8");
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/editable.cpt")), "UTF-8");
		w.write(demo.replace("<O>Sales by region</O>", "<O>Sales by region</O><Widget class=\"com.fr.form.ui.TextEditor\"><WidgetName name=\"title\"/></Widget>"));
		w.close();
		String session = sessionOf(get("reportlet=editable.cpt&op=write"));
		// Through the servlet the Excel submit answer names MUITI_EXCEL_IMPORT, the licence
		// refusal; the import is then called directly.
		assertTrue(get("op=fr_excel_submit&sessionID=" + session).indexOf("MUITI_EXCEL_IMPORT") != -1);

		HSSFWorkbook book = new HSSFWorkbook();
		// One cell, "Imported", in the first row and column; after the import, cell (0, 0) of the
		// shown report holds it.
		book.createSheet("sheet1").createRow(0).createCell(0).setCellValue("Imported");
		importExcel(session, book);
		// The server runs in this JVM, so the session's shown workbook is reached directly through
		// SessionDealWith.
		WriteWorkBook shown = (WriteWorkBook) ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session)).getWorkBook2Show();
		assertEquals("Imported", shown.getWriteReport(0).getWriteCellElement(0, 0).getValue());
	}

	@Test
	public void excelOfMoreRowsExtendsTheWrittenReportAndItsTotal() throws Exception {
		// Tail shared by both column cells: grouped by function, expanding down, with a text
		// editor, so both columns expand and take imported values.
		String list = "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/>"
				+ "<Widget class=\"com.fr.form.ui.TextEditor\"><WidgetName name=\"e\"/></Widget></C>";
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/import.cpt")), "UTF-8");
		// An embedded table with rows East 10 and West 7, stored Base64-encoded; A1 and B1 list
		// its columns and B2 sums B1.
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"7.0\"><TableDataMap>"
				+ "<TableData name=\"t\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>REGION,,.,,AMOUNT</ColumnNames>"
				+ "<ColumnTypes>java.lang.String,java.lang.Integer</ColumnTypes><RowData>" + java.util.Base64.getEncoder().encodeToString("East\t10\nWest\t7".getBytes("UTF-8"))
				+ "</RowData></TableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
				+ "<C c=\"0\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"t\" columnName=\"REGION\"/>" + list
				+ "<C c=\"1\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"t\" columnName=\"AMOUNT\"/>" + list
				+ "<C c=\"1\" r=\"1\"><O t=\"Formula\" class=\"Formula\"><Attributes>=SUM(B1)</Attributes></O></C></CellElementList></Report></WorkBook>");
		w.close();
		String session = sessionOf(get("reportlet=import.cpt&op=write"));
		HSSFWorkbook book = new HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("s");
		String[] regions = {"East", "West", "North", "South"};
		// Four Excel rows with amounts 1 to 4 stand for the two rows of the template, which must
		// grow to four data rows.
		for (int i = 0; i < regions.length; i++) {
			sheet.createRow(i).createCell(0).setCellValue(regions[i]);
			sheet.getRow(i).createCell(1).setCellValue(i + 1);
		}
		// Row 4 lines up with the total row; after the import, the formula there is expected to
		// give 1 + 2 + 3 + 4 = 10, with South in row 3.
		sheet.createRow(4).createCell(1).setCellValue(10);
		importExcel(session, book);
		WriteECReport shown = ((WriteWorkBook) ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session)).getWorkBook2Show()).getWriteReport(0);
		assertEquals("South", shown.getWriteCellElement(0, 3).getValue());
		assertEquals(10, ((Number) ((ResultFormula) shown.getWriteCellElement(1, 4).getValue()).getResult()).intValue());
	}

	@Test
	public void appendIsRefusedAndBehindItsCheckInsertsTheCountOfRows() throws Exception {
		// A1 lists the two amounts, 10 and 7, with 1 as the value for inserted rows; B1 holds an
		// append button for 3 rows, and A2 counts A1.
		writeAmountTemplate("append", "<C c=\"0\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"t\" columnName=\"AMOUNT\"/>"
				+ "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/>"
				+ "<CellInsertPolicy><InsertPolicy>default</InsertPolicy><O t=\"I\">1</O></CellInsertPolicy></C><C c=\"1\" r=\"0\">"
				+ "<Widget class=\"com.fr.report.web.button.write.AppendRowButton\"><WidgetName name=\"add\"/><FixCell row=\"0\" col=\"0\"/><count>3</count></Widget></C>"
				+ "<C c=\"0\" r=\"1\"><O t=\"Formula\" class=\"Formula\"><Attributes>=COUNT(A1)</Attributes></O></C>");
		String session = sessionOf(get("reportlet=append.cpt&op=write"));
		// Through the servlet, append answers with the ONLINE_WRITE refusal; the action is then
		// called directly with the same parameters.
		assertTrue(get("op=fr_write&cmd=append_w_data&reportIndex=0&ccolumn=1&crow=1&beforePoint=false&count=3&sessionID=" + session).indexOf("ONLINE_WRITE") != -1);
		ServiceCall call = call("reportIndex", "0", "ccolumn", "1", "crow", "1", "beforePoint", "false", "count", "3", "sessionID", session);
		new WriteAppendDataAction().actionCMD(call.req, call.res, session);
		WriteECReport shown = ((WriteWorkBook) ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session)).getWorkBook2Show()).getWriteReport(0);
		// Appending 3 rows to the 2 data rows gives 5, plus the count row makes 6 rows, and COUNT
		// in row 5 gives 5.
		assertEquals(call.text(), 6, shown.getRowCount());
		assertEquals(5, ((Number) ((ResultFormula) shown.getWriteCellElement(0, 5).getValue()).getResult()).intValue());
	}

	@Test
	public void deleteOfARowWithNoCellInTheLastColumnSendsThatRow() throws Exception {
		// A1 lists the two amounts, B1 holds a delete button fixed on A1, and C2 holds a note, so
		// the first row has no cell in the last column.
		writeAmountTemplate("delete", "<C c=\"0\" r=\"0\"><O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\"><Attributes dsName=\"t\" columnName=\"AMOUNT\"/>"
				+ "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\" divideMode=\"1\"/></O><Expand dir=\"0\"/></C><C c=\"1\" r=\"0\">"
				+ "<Widget class=\"com.fr.report.web.button.write.DeleteRowButton\"><WidgetName name=\"del\"/><FixCell row=\"0\" col=\"0\"/></Widget></C>"
				+ "<C c=\"2\" r=\"1\"><O>note</O></C>");
		String session = sessionOf(get("reportlet=delete.cpt&op=write"));
		ServiceCall call = call("reportIndex", "0", "ccolumn", "1", "crow", "0", "sessionID", session);
		new WriteDeleteDataAction().actionCMD(call.req, call.res, session);
		// Deleting at row 0 answers with a range that starts at index 0 and is 1 row long.
		assertTrue(call.text(), call.text().indexOf("\"startIndex\":0,\"len\":1") != -1);
	}

	@Test
	public void fileUploadedToAttachComesBackByItsId() throws Exception {
		// A multipart body with boundary XX and one file part, note.txt holding "hello"; the
		// boundary must match the one upload reports.
		byte[] body = ("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "hello\r\n--XX--\r\n").getBytes("ISO-8859-1");
		ServiceCall call = call("cmd", "ah_upload");
		// The attachment service is called with the wrapped request; its JSON answer holds the
		// filename and the attach_id.
		AttachmentService.getInstance().process(upload(call.req, body), call.res, "fr_attach");
		JSONObject jo = new JSONObject(call.text());
		assertEquals("note.txt", jo.getString("filename"));
		// Downloading that ID through the servlet returns the uploaded bytes, "hello".
		assertEquals("hello", get("op=fr_attach&cmd=ah_download&id=" + jo.getString("attach_id")));
	}

	/** Uploads the book to the Excel import behind its check, which answers success. */
	private static void importExcel(String session, HSSFWorkbook book) throws Exception {
		// The workbook is serialized as .xls bytes and wrapped in one multipart file part with
		// boundary XX.
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.xls\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n".getBytes("ISO-8859-1"));
		body.write(xls.toByteArray());
		body.write("\r\n--XX--\r\n".getBytes("ISO-8859-1"));
		ServiceCall call = call("sessionID", session);
		new WriteImportExcelDataAction().actionCMD(upload(call.req, body.toByteArray()), call.res, session);
		assertEquals("success", call.text());
	}

	/**
	 * Only getContentType and getInputStream are answered here; every other call goes to the given
	 * request.
	 */
	private static HttpServletRequest upload(final HttpServletRequest req, final byte[] body) {
		// One stream is made per wrapped request, so every getInputStream reads on from the same
		// position.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return (HttpServletRequest) Proxy.newProxyInstance(WriteSubmitServicesTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("getContentType".equals(method.getName())) {
							return "multipart/form-data; boundary=XX";
						}
						if ("getInputStream".equals(method.getName())) {
							return new ServletInputStream() {
								public int read() {
									// Gives -1 once the body is used up, which ends the reader's
									// loop.
									return in.read();
								}

								public boolean isFinished() {
									// Finished when no unread bytes are left in the body.
									return in.available() == 0;
								}

								public boolean isReady() {
									return true;
								}

								public void setReadListener(ReadListener listener) {
								}
							};
						}
						return method.invoke(req, args);
					}
				});
	}

	@Test
	public void analysisIsRefusedAndBehindItsCheckWritesTheCells() throws Exception {
		// A view session is enough; through the servlet, the analysis answer names DATA_ANALYSIS,
		// the refusal, before the action is called directly.
		String session = sessionOf(get("reportlet=demo.cpt&op=view"));
		assertTrue(get("op=fr_analysis&cmd=write_as_content&reportIndex=0&sessionID=" + session).indexOf("DATA_ANALYSIS") != -1);
		ServiceCall call = call("reportIndex", "0");
		new AnalysisWriteContentAction().actionCMD(call.req, call.res, session);
		String content = call.text();
		assertTrue(content, content.indexOf(">North<") != -1 && content.indexOf(">25<") != -1);
	}

	@Test
	public void adhocListsTheConnections() throws Exception {
		// The connection registered in start must appear among the ad hoc data source names.
		String names = get("op=fr_adhoc&cmd=get_ac_datasource_name");
		assertTrue(names, names.indexOf("\"value\":\"db\"") != -1);
	}

	@Test
	public void adhocReportletShowsTheDetailOfItsDataSet() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		conn.createStatement().execute("CREATE TABLE ADHOC_LOG (REGION VARCHAR(20), AMOUNT INT)");
		conn.createStatement().execute("INSERT INTO ADHOC_LOG VALUES ('Inland', 12)");
		conn.close();
		// Defines an ad hoc data set named "log" on connection "db" over ADHOC_LOG, which the
		// reportlet below shows by its tablename.
		assertEquals("success", get("op=fr_adhoc&cmd=add_ac_data&namedata=" + URLEncoder.encode(
				"{\"text\":\"log\",\"oldName\":\"log\",\"type\":0,\"database\":\"db\",\"sql\":\"SELECT * FROM ADHOC_LOG\"}", "UTF-8")));
		// The detail reportlet lists the REGION and AMOUNT columns of "log", so page 1 shows the
		// inserted row, Inland 12.
		String session = sessionOf(get("reportlet=com.fr.web.reportlet.ADHOCReportlet&type=detail&tablename=log&columns=REGION,AMOUNT"));
		String page = get("op=page_content&pn=1&sessionID=" + session);
		assertTrue(page, page.indexOf(">Inland<") != -1 && page.indexOf(">12<") != -1);
	}

	/**
	 * Writes reportlets/name.cpt with an embedded table t of one AMOUNT column holding 10 and 7,
	 * followed by the given cell XML.
	 */
	private static void writeAmountTemplate(String name, String cells) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/" + name + ".cpt")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"7.0\"><TableDataMap>"
				+ "<TableData name=\"t\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>AMOUNT</ColumnNames>"
				+ "<ColumnTypes>java.lang.Integer</ColumnTypes><RowData>" + java.util.Base64.getEncoder().encodeToString("10\n7".getBytes("UTF-8"))
				+ "</RowData></TableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
				+ cells + "</CellElementList></Report></WorkBook>");
		w.close();
	}
}
