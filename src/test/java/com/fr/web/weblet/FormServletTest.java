package com.fr.web.weblet;

import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The form servlet shows demo.frm of WEB-INF/reportlets and answers op=widget for its session;
 * a report page is written with its toolbar.
 */
public class FormServletTest {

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
	public void formletShowsTheFormAndItsComboBoxGivesItsDictionary() throws Exception {
		WebAppServer.Response page = server.get("/FormServer?formlet=demo.frm");
		assertEquals(200, page.status);
		String html = page.text();
		assertTrue(html, html.indexOf("\"widgetName\":\"AREA\"") != -1);
		int at = html.indexOf("sessionID=\"") + "sessionID=\"".length();
		String sessionID = html.substring(at, html.indexOf('"', at));

		WebAppServer.Response data = server.get("/FormServer?op=widget&sessionID=" + sessionID + "&widgetname=area");
		assertEquals("[{\"value\":\"n\",\"text\":\"North\"},{\"value\":\"s\",\"text\":\"South\"}]", data.text());
	}

	@Test
	public void reportPageCarriesTheConfigOfItsToolbar() throws Exception {
		String html = server.get("/ReportServer?reportlet=demo.cpt").text();
		assertTrue(html, html.indexOf("var toolbarConf = [{\"location\":\"top\",\"toolbar\":{\"type\":\"toolbar\"") != -1);
		assertTrue(html, html.indexOf("\"iconName\":\"first\"") != -1);
	}
}
