/*
 * One web server is started for the whole class. Each test sends a single GET to the chart servlet
 * with an op parameter and checks the status or the body text.
 */
package com.fr.chart.web;

import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart servlet, started from web.xml in its container, answers the services of its module.
 */
public class ChartServletTest {

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void unitResourceListsTheFilesTheModulesRegister() throws Exception {
		WebAppServer.Response res = server.get("/ChartServer?op=unit_resource");
		assertEquals(200, res.status);
		// The listing starts with the jQuery base script for tests, so that file is registered
		// ahead of the others.
		assertTrue(res.text(), res.text().startsWith("/com/fr/web/core/js/test.jquery.base.js"));
	}

	@Test
	public void unitShowsTheTestPage() throws Exception {
		WebAppServer.Response res = server.get("/ChartServer?op=unit");
		assertEquals(200, res.status);
		assertTrue(res.text().indexOf("op=unit_resource") != -1);
	}

	@Test
	public void resourceServesAFileOfTheProgram() throws Exception {
		WebAppServer.Response res = server.get("/ChartServer?op=resource&resource=/com/fr/web/core/js/test/core/JavaScriptUnitTest.html");
		assertEquals(200, res.status);
		assertTrue(res.text().indexOf("loadUnitTests") != -1);
	}

	@Test
	public void anOpThatNothingRegisteredGoesToTheErrorHandler() throws Exception {
		WebAppServer.Response res = server.get("/ChartServer?op=no_such_op");
		// An op that no module handles gets an error page that names the op it did not know.
		assertTrue(res.text(), res.text().indexOf("no_such_op") != -1);
	}

	@Test
	public void chartOfAnUnknownSessionIsAnsweredAsTimedOut() throws Exception {
		WebAppServer.Response res = server.get("/ChartServer?op=chart&cmd=writer_out_html&sessionID=404&chartID=c1");
		// The quotes around the session id are HTML-escaped in the page text.
		assertTrue(res.text(), res.text().indexOf("SessionID: &quot;404&quot; time out.") != -1);
	}
}
