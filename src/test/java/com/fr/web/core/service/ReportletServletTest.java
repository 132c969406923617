/*
 * Starts one embedded web server for the whole class and requests the demo template through the
 * report servlet in its default, write and view modes. Each request follows the same two steps:
 * the first response carries a session ID, and a page_content request for that session returns
 * HTML that cellsOf flattens and compares with CELLS. Two more tests send a raw request without
 * headers and ask for a template that does not exist.
 */
package com.fr.web.core.service;

import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.Socket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The example template reportlets/demo.cpt, shown through the servlet: its embedded table data
 * is grouped by region, the amounts are summed, a formula doubles each sum and another totals them.
 */
public class ReportletServletTest {

	/**
	 * Holds the text of every hv cell on page 1 in document order, each followed by a bar. Double
	 * is twice Amount (East 15 gives 30), and Total is 15 + 7 + 3 = 25.
	 */
	static final String CELLS = "Sales by region|Region|Amount|Double|East|15|30|West|7|14|North|3|6|Total|25|";

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String sessionOf(String page) {
		// Takes the digits quoted after sessionID=. If none are found, the assertion fails with
		// the whole page as its message, so later requests never run with an empty ID.
		Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	static String cellsOf(String html) {
		StringBuffer sb = new StringBuffer();
		// Only td tags whose first attribute is hv="true" count, and only text up to the first '<'
		// is kept. For example, <td hv="true" class="x">East</td> appends East|, and a cell that
		// starts with markup appends just a bar.
		Matcher m = Pattern.compile("<td hv=\"true\"[^>]*>([^<]*)").matcher(html);
		while (m.find()) {
			sb.append(m.group(1)).append('|');
		}
		return sb.toString();
	}

	@Test
	public void pageShowsTheCalculatedCells() throws Exception {
		WebAppServer.Response page = server.get("/ReportServer?reportlet=demo.cpt");
		assertEquals(200, page.status);
		// pn=1 asks for the first page of the session that the previous response opened.
		String content = server.get("/ReportServer?op=page_content&pn=1&sessionID=" + sessionOf(page.text())).text();
		assertEquals(CELLS, cellsOf(content));
	}

	@Test
	public void writeModeShowsTheCellsAndItsEditingIsBehindTheLicence() throws Exception {
		String page = server.get("/ReportServer?reportlet=demo.cpt&op=write").text();
		assertTrue(page, page.indexOf("rtype=\"write\"") != -1);
		String session = sessionOf(page);
		assertEquals(CELLS, cellsOf(server.get("/ReportServer?op=page_content&pn=1&sessionID=" + session).text()));
		// Asks for the write content of report index 0; the test only requires the answer to
		// contain ONLINE_WRITE.
		String write = server.get("/ReportServer?op=fr_write&cmd=read_w_content&reportIndex=0&sessionID=" + session).text();
		assertTrue(write, write.indexOf("ONLINE_WRITE") != -1);
	}

	@Test
	public void viewModeShowsTheCells() throws Exception {
		String page = server.get("/ReportServer?reportlet=demo.cpt&op=view").text();
		assertTrue(page, page.indexOf("rtype=\"view\"") != -1);
		assertEquals(CELLS, cellsOf(server.get("/ReportServer?op=page_content&pn=1&sessionID=" + sessionOf(page)).text()));
	}

	@Test
	public void pageIsShownToAClientThatSendsNoUserAgent() throws Exception {
		Socket socket = new Socket("127.0.0.1", server.getPort());
		// A request line followed by a bare blank line sends no headers at all, so there is no
		// User-Agent. An HTTP/1.0 answer ends with the connection closing, which lets the \A
		// delimiter read the whole stream, headers included.
		socket.getOutputStream().write("GET /ReportServer?reportlet=demo.cpt HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
		String page = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		socket.close();
		// The assertion inside sessionOf is the check: the page must still carry a session ID.
		sessionOf(page);
	}

	@Test
	public void aMissingTemplateIsAnsweredAsNotFound() throws Exception {
		String page = server.get("/ReportServer?reportlet=no_such.cpt").text();
		// The answer must name the missing template and must not open a session.
		assertTrue(page, page.indexOf("no_such.cpt") != -1 && page.indexOf("sessionID=") == -1);
	}
}
