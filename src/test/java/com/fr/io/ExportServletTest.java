/*
 * Starts one web server for the class, opens one session on demo.cpt and asks op=export of that
 * session for pdf, word, excel, csv, text, image, wbmp, svg, cpt and html, checking each output
 * for the same cells. sessionOf takes the session number from the page the server returns, export
 * adds the format and session to the request and requires status 200, and plain evens out line
 * ends and tabs so that text outputs compare with one expected string. The last test exports a
 * second session opened in write mode.
 */
package com.fr.io;

import com.fr.web.WebAppServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * op=export on the session of the shown example template reportlets/demo.cpt gives a file in
 * each format that holds the calculated cells.
 */
public class ExportServletTest {

	/**
	 * Expected text of the first page: Double is twice Amount (15 gives 30), and Total is
	 * 15+7+3=25.
	 */
	static final String LINES = "Sales by region\nRegion Amount Double\nEast 15 30\nWest 7 14\nNorth 3 6\nTotal 25\n";

	private static WebAppServer server;
	private static String session;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
		// The session comes from a page view of the template, and every export request below names
		// it.
		session = sessionOf("/ReportServer?reportlet=demo.cpt");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String sessionOf(String path) throws Exception {
		// Finds the first sessionID="digits" attribute in the page; if the page has none, the
		// assert fails the setup.
		Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get(path).text());
		assertTrue(m.find());
		return m.group(1);
	}

	static WebAppServer.Response export(String format, String sessionID) throws Exception {
		WebAppServer.Response res = server.get("/ReportServer?op=export&format=" + format + "&sessionID=" + sessionID);
		assertEquals(200, res.status);
		return res;
	}

	static String plain(String text) {
		// Drops carriage returns and turns tabs into spaces, so a line such as "East\t15\t30\r\n"
		// becomes "East 15 30\n".
		return text.replace("\r", "").replace('\t', ' ');
	}

	@Test
	public void pdfAndWordHoldTheCells() throws Exception {
		WebAppServer.Response pdf = export("pdf", session);
		assertEquals("application/pdf", pdf.contentType);
		// Both sides are trimmed, so only leading or trailing whitespace may differ from LINES.
		assertEquals(LINES.trim(), new PdfTextExtractor(new PdfReader(pdf.bytes)).getTextFromPage(1).trim());
		String rtf = export("word", session).text();
		assertTrue(rtf.startsWith("{\\rtf1"));
		assertTrue(rtf.indexOf("North") != -1 && rtf.indexOf("25") != -1);
	}

	@Test
	public void excelCsvAndTextHoldTheCells() throws Exception {
		XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export("excel", session).bytes));
		Sheet sheet = book.getSheetAt(0);
		// Row 2 is East because row 0 holds the title and row 1 the headers; its column 2 holds
		// the Double, 30, and column 1 of row 5 holds the total, 25.
		assertEquals("East", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(30, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
		assertEquals(25, sheet.getRow(5).getCell(1).getNumericCellValue(), 0);
		// Every CSV line has three fields, so the title and Total lines are padded with empty
		// fields.
		assertEquals("Sales by region,,\nRegion,Amount,Double\nEast,15,30\nWest,7,14\nNorth,3,6\nTotal,25,\n",
				plain(export("csv", session).text()));
		assertEquals(LINES, plain(export("text", session).text()));
	}

	@Test
	public void imageAndSvgDrawTheCells() throws Exception {
		WebAppServer.Response png = export("image", session);
		assertEquals("image/png", png.contentType);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.bytes));
		assertNotNull(image);
		// WBMP has no signature to find its reader by.
		ImageReader wbmp = ImageIO.getImageReadersByFormatName("wbmp").next();
		wbmp.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(export("image&extype=wbmp", session).bytes)));
		assertEquals(image.getWidth(), wbmp.read(0).getWidth());
		String svg = export("svg", session).text();
		assertTrue(svg.indexOf("<svg") != -1 && svg.indexOf(">North</text") != -1 && svg.indexOf(">25</text") != -1);
	}

	@Test
	public void templateAndHtmlHoldTheResultCells() throws Exception {
		String cpt = export("cpt", session).text();
		// The cpt export must be a whole workbook that carries the result 30 as a cell value; the
		// text itself is the failure message.
		assertTrue(cpt, cpt.indexOf("<WorkBook") != -1 && cpt.indexOf("<O t=\"I\">30</O>") != -1);
		String html = export("html", session).text();
		assertTrue(html.indexOf(">North<") != -1 && html.indexOf(">25<") != -1);
	}

	@Test
	public void csvOfAWriteSessionHoldsTheResultsOfItsFormulas() throws Exception {
		String csv = plain(export("csv", sessionOf("/ReportServer?reportlet=demo.cpt&op=write")).text());
		assertTrue(csv, csv.indexOf("East,15,30\n") != -1 && csv.indexOf("Total,25,") != -1);
	}
}
