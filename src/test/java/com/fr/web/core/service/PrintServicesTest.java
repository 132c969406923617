/*
 * Starts the web application once, shows demo.cpt and keeps its session ID for print requests
 * against that session. The tests cover the PDF print link, the PDF's cells and print script, and
 * printing a template by name into a new live session. They also cover the applet, the full and
 * single-sheet print preview, and the refused flash print next to its movie export.
 */
package com.fr.web.core.service;

import com.fr.io.exporter.SWFExporter;
import com.fr.page.ReportPage;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.web.WebAppServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fr.web.core.service.ReportletServletTest.CELLS;
import static com.fr.web.core.service.ReportletServletTest.cellsOf;
import static com.fr.web.core.service.ReportletServletTest.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The print services on the session of the shown example template.
 */
public class PrintServicesTest {

	private static WebAppServer server;
	private static String session;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
		// Every test shares this one session, so a test that changed it would change what the
		// others read.
		session = sessionOf(server.get("/ReportServer?reportlet=demo.cpt").text());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String query) throws Exception {
		return server.get("/ReportServer?" + query + "&sessionID=" + session).text();
	}

	@Test
	public void pdfPrintLoadsThePdfOfTheSession() throws Exception {
		String object = get("op=fr_pdfprint&cmd=pt_print");
		assertTrue(object, object.indexOf("/ReportServer?op=export&sessionID=" + session + "&format=pdf&") != -1);
	}

	@Test
	public void pdfPrintGivesAPdfOfTheCellsThatPrintsWhenOpened() throws Exception {
		String object = get("op=fr_pdfprint&cmd=pt_print");
		// The answer embeds the export address between "/ReportServer?" and a closing "'>". That
		// address is cut out and fetched to get the PDF bytes.
		PdfReader pdf = new PdfReader(server.get(object.substring(object.indexOf("/ReportServer?"), object.lastIndexOf("'>"))).bytes);
		// The document JavaScript holds a print call, so the PDF prints when it is opened.
		assertTrue(pdf.getJavaScript(), pdf.getJavaScript().indexOf("this.print(") != -1);
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		// The extracted text of page 1 must hold the East row and the total, with the cells
		// separated by spaces.
		assertTrue(text, text.indexOf("East 15 30") != -1 && text.indexOf("Total 25") != -1);
	}

	@Test
	public void pdfPrintOfATemplateByNameLinksItsNewSession() throws Exception {
		String[] paths = {"/ReportServer?reportlet=demo.cpt&format=pdfprint", "/ReportServer?op=fr_pdfprint&cmd=pt_print&reportlet=demo.cpt"};
		for (int i = 0; i < paths.length; i++) {
			String object = server.get(paths[i]).text();
			// Each way of printing by name must give a numeric session ID in the export link, and
			// SessionDealWith must still know that ID.
			Matcher m = Pattern.compile("op=export&sessionID=(\\d+)&format=pdf&").matcher(object);
			assertTrue(object, m.find() && SessionDealWith.hasSessionID(m.group(1)));
		}
	}

	@Test
	public void appletGetsThePageWithItsCells() throws Exception {
		String page = get("op=fr_applet&cmd=printIndexPage&pageIndex=0");
		// The applet page must hold a C element for column 0, row 4 and a value North.
		assertTrue(page, page.indexOf("<C c=\"0\" r=\"4\">") != -1 && page.indexOf("<O>North</O>") != -1);
	}

	@Test
	public void printPreviewReadsTheCells() throws Exception {
		// pw_init_page marks its page with rtype preview. read_pp_content then gives cells that
		// must equal the shown report's CELLS.
		assertTrue(get("op=print_preview&cmd=pw_init_page").indexOf("rtype=\"preview\"") != -1);
		assertEquals(CELLS, cellsOf(get("op=print_preview&cmd=read_pp_content&pn=1")));
	}

	@Test
	public void printPreviewOfOneSheetShowsItsPageOfItsCount() throws Exception {
		String page = get("op=print_preview&cmd=read_pp_content&__singlesheet__=true&reportIndex=0&pn=1");
		// With __singlesheet__ and reportIndex 0 the preview covers the first sheet, which has one
		// page, so both the current page and the total are 1.
		assertTrue(page, page.indexOf("currentPageIndex=1;FR._p.reportTotalPage=1;") != -1);
		assertEquals(CELLS, cellsOf(page));
	}

	@Test
	public void flashPrintIsRefusedAndBehindItsCheckGivesAMovie() throws Exception {
		String refused = get("op=flash_print&cmd=get_fp_pageinfo");
		// The refusal names the FLASH_PRINT check.
		assertTrue(refused, refused.indexOf("FLASH_PRINT") != -1);
		// what the check guards: the print page of the session as a movie
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Exports the session's first print-preview page straight to SWF, without going through
		// the service.
		new SWFExporter(false).export(out, new ArrayPageSet(new ReportPage[]{infor.getPrintPreviewReportPage(0)}, false));
		String head = new String(out.toByteArray(), 0, 3, "ISO-8859-1");
		// An SWF file starts with FWS when uncompressed or CWS when compressed, so either one
		// shows that a movie was written.
		assertTrue(head, "FWS".equals(head) || "CWS".equals(head));
	}
}
