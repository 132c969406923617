/*
 * Starts one embedded server for the class and drives the form servlet: a form page is fetched,
 * its session ID is cut out of the HTML, and op=widget for that session returns a widget's data.
 * One test writes its own tree form into the reportlets folder of the current environment before
 * requesting it. It then loads the tree's root level and the children of one node. The last test
 * checks the toolbar configuration written into a report page.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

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
		// at is the index right after sessionID=", and the ID runs up to the next double quote.
		int at = html.indexOf("sessionID=\"") + "sessionID=\"".length();
		String sessionID = html.substring(at, html.indexOf('"', at));

		// The widget is asked for as area in lower case while the page names it AREA, and the
		// expected answer still comes back.
		WebAppServer.Response data = server.get("/FormServer?op=widget&sessionID=" + sessionID + "&widgetname=area");
		assertEquals("[{\"value\":\"n\",\"text\":\"North\"},{\"value\":\"s\",\"text\":\"South\"}]", data.text());
	}

	/**
	 * Builds one tree layer: a table dictionary over embedded data with the given column names,
	 * types and encoded rows, the key and value column attributes, and an optional condition
	 * placed after the table data.
	 */
	private static String layer(String columns, String types, String rows, String keyAndValue, String condition) {
		return "<TreeNodeAttr><Dictionary class=\"com.fr.data.impl.TableDataDictionary\"><TableDataDictAttr " + keyAndValue + ">"
				+ "<TableData class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames>" + columns + "</ColumnNames><ColumnTypes>" + types + "</ColumnTypes>"
				+ "<RowData>" + rows + "</RowData></TableData>" + condition + "</TableDataDictAttr></Dictionary></TreeNodeAttr>";
	}

	@Test
	public void treeWidgetGivesEachRegionItsOwnCities() throws Exception {
		// regions North, South, East on layer 1; rows (region, city) on layer 2, kept where the region is the parent's
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(FRContext.getCurrentEnv().getPath(), "reportlets/tree.frm")), "UTF-8");
		// Layer 1 uses column 1 as both key and value. Layer 2 joins its column names with ,,.,
		// and keys on column 1 while showing column 2.
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Form><Layout class=\"com.fr.form.ui.container.WAbsoluteLayout\">"
				+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget\"><InnerWidget class=\"com.fr.form.ui.TreeEditor\"><WidgetName name=\"place\"/>"
				+ layer("REGION", "java.lang.String", "Tm9ydGgKU291dGgKRWFzdA==", "keyColumnIndex=\"1\" valueColumnIndex=\"1\"", "")
				+ layer("REGION,,.,,CITY", "java.lang.String,java.lang.String", "Tm9ydGgJT3NsbwpTb3V0aAlSb21lCk5vcnRoCUJlcmdlbgpFYXN0CUt5aXYKU291dGgJTWFkcmlk", "keyColumnIndex=\"1\" valueColumnIndex=\"2\"",
						"<Condition class=\"com.fr.data.condition.FormulaCondition\"><Formula>=$$$=$layer1</Formula></Condition>")
				+ "</InnerWidget><BoundsAttr x=\"0\" y=\"0\" width=\"200\" height=\"200\"/></Widget></Layout></Form>");
		// Closing flushes the writer, so the file is complete before the server reads it.
		w.close();
		String html = server.get("/FormServer?formlet=tree.frm").text();
		int at = html.indexOf("sessionID=\"") + "sessionID=\"".length();
		String widget = "/FormServer?op=widget&widgetname=place&sessionID=" + html.substring(at, html.indexOf('"', at));
		// Without id and value the widget answers with the root level, where South must be marked
		// as having children.
		String roots = server.get(widget).text();
		assertTrue(roots, roots.indexOf("\"text\":\"South\",\"hasChildren\":true") != -1);
		// id=2 and value=South ask for the children of the South node. Only cities paired with
		// South may appear, so Oslo must be absent.
		String south = server.get(widget + "&id=2&value=South").text();
		assertTrue(south, south.indexOf("\"text\":\"Rome\"") != -1 && south.indexOf("\"text\":\"Madrid\"") != -1 && south.indexOf("Oslo") == -1);
	}

	@Test
	public void reportPageCarriesTheConfigOfItsToolbar() throws Exception {
		String html = server.get("/ReportServer?reportlet=demo.cpt").text();
		// The page must declare toolbarConf as a JavaScript array whose first entry is a toolbar
		// at the top location.
		assertTrue(html, html.indexOf("var toolbarConf = [{\"location\":\"top\",\"toolbar\":{\"type\":\"toolbar\"") != -1);
		assertTrue(html, html.indexOf("\"iconName\":\"first\"") != -1);
	}
}
