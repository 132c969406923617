/*
 * Starts the web application once, shows templates through the report servlet and reads each
 * result back as the cells of page 1 of its session. The tests check that a request parameter
 * reaches a formula in a template written during the test. They also check that the page setup
 * dialogs use the session and its paper, and that view sorting reorders regions or amounts.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import static com.fr.web.core.service.ReportletServletTest.cellsOf;
import static com.fr.web.core.service.ReportletServletTest.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Showing a template with parameters, its dialogs and the sorting of the view mode, through the servlet.
 */
public class ReportShowServicesTest {

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Follows a shown page to page 1 of its session and returns that page's cells joined by "|".
	 */
	private static String contentOf(String page) throws Exception {
		return cellsOf(server.get("/ReportServer?op=page_content&pn=1&sessionID=" + sessionOf(page)).text());
	}

	@Test
	public void aParameterOfTheRequestReachesTheFormulas() throws Exception {
		// demo.cpt with its "Total" label made a formula of the parameter region
		String demo = new String(java.nio.file.Files.readAllBytes(new File(FRContext.getCurrentEnv().getPath(), "reportlets/demo.cpt").toPath()), "UTF-8");
		// The copy goes into the reportlets folder of the running environment so the servlet finds
		// it as param.cpt. Each run overwrites it.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/param.cpt")), "UTF-8");
		// The Total label becomes a formula joining the region parameter with "!", so region=South
		// should put "South!" in its place.
		w.write(demo.replace("<O>Total</O>", "<O t=\"Formula\" class=\"Formula\"><Attributes>=$region + \"!\"</Attributes></O>"));
		w.close();
		String page = server.get("/ReportServer?reportlet=param.cpt&region=South").text();
		// Only that one cell differs from the shown demo.
		assertEquals(ReportletServletTest.CELLS.replace("Total", "South!"), contentOf(page));
	}

	@Test
	public void theDialogsOfThePageSetupShowTheSessionsPaper() throws Exception {
		String session = sessionOf(server.get("/ReportServer?reportlet=demo.cpt").text());
		String dialog = server.get("/ReportServer?op=fr_dialog&cmd=page_setup_dialog&reportIndex=0&sessionID=" + session).text();
		// The dialog carries the session ID and sheet index as attributes for its later requests.
		assertTrue(dialog, dialog.indexOf("sessionID=\"" + session + "\" reportIndex=\"0\"") != -1);
		String setup = contentOf(server.get("/ReportServer?op=fr_dialog&cmd=read_page_setup_tpl&reportIndex=0&sessionID=" + session).text());
		// Read as cells, the setup shows portrait orientation as true and the paper as A4.
		assertTrue(setup, setup.indexOf("Portrait|true|") != -1 && setup.indexOf("Paper size|A4|") != -1);
	}

	@Test
	public void viewSortOrdersTheRegionsDescending() throws Exception {
		// Shown with op=view, the mode whose sorting these tests exercise.
		String session = sessionOf(server.get("/ReportServer?reportlet=demo.cpt&op=view").text());
		String sorted = server.get("/ReportServer?op=fr_view&cmd=view_sort&st=1&dir=0&col=0&row=2&reportIndex=0&sessionID=" + session).text();
		assertEquals("success", sorted);
		// Sorting column 0 from row 2 with st=1 orders the region rows by name descending: West,
		// North, East. The heading rows and the Total row stay where they are.
		assertEquals("Sales by region|Region|Amount|Double|West|7|14|North|3|6|East|15|30|Total|25|",
				cellsOf(server.get("/ReportServer?op=page_content&pn=1&sessionID=" + session).text()));
	}

	@Test
	public void viewSortOnTheAmountsMovesWholeRowsOfThePageAlreadyRead() throws Exception {
		String session = sessionOf(server.get("/ReportServer?reportlet=demo.cpt&op=view").text());
		String page = "/ReportServer?op=page_content&pn=1&sessionID=" + session;
		// The page is read once before sorting, so the sort acts on a page already read.
		assertEquals(ReportletServletTest.CELLS, cellsOf(server.get(page).text()));
		String sort = "/ReportServer?op=fr_view&cmd=view_sort&dir=0&col=1&row=2&reportIndex=0&sessionID=" + session;
		assertEquals("success", server.get(sort + "&st=0").text());
		// st=0 on column 1 orders the rows by amount ascending (3, 7, 15), and each region's name
		// moves with its amounts.
		assertEquals("Sales by region|Region|Amount|Double|North|3|6|West|7|14|East|15|30|Total|25|", cellsOf(server.get(page).text()));
		assertEquals("success", server.get(sort + "&st=1").text());
		// Sorting the same column again with st=1 brings back the original order.
		assertEquals(ReportletServletTest.CELLS, cellsOf(server.get(page).text()));
	}
}
