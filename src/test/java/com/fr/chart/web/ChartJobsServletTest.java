/*
 * Every test in this class shares one embedded web server and one report session. The session is
 * opened from the template before any test runs. Tests send page, image, export and chart command
 * requests over HTTP. They also reach the same session's objects in this JVM through painter() and
 * repository(), so they can check what a servlet changed or fill the chart cache directly. State
 * that one test changes on the shared painter, such as its selected index, carries over into the
 * tests that run after it.
 */
package com.fr.chart.web;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONObject;
import com.fr.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.RepositoryDeal;
import com.fr.web.ServiceCall;
import com.fr.web.WebAppServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.service.ChartPopIframeAction;
import com.fr.web.core.service.SessionDealWith;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The example template reportlets/chart.cpt: a column chart in a cell, fed by the grouped region
 * and summed amount cells of its embedded data. The web chart cache is filled only behind the
 * dynamic and interactive chart licences, so those tests start at the code the checks guard.
 */
public class ChartJobsServletTest {

	private static WebAppServer server;
	private static String session;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
		// The page HTML carries the session as a sessionID attribute of digits. The capture group
		// holds those digits, and if it is not found, setup fails and no test runs.
		Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer?reportlet=chart.cpt").text());
		assertTrue(m.find());
		session = m.group(1);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Counts the pixels whose colour matches the first palette colour, the one a single-series
	 * column chart uses for its bars. Masking with 0xFFFFFF drops the alpha byte, so a pixel
	 * counts whatever its transparency. ImageIO.read returns null when the bytes are not a
	 * readable image, which the assertion turns into a failure.
	 */
	private static int barPixels(byte[] png) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertNotNull(image);
		Color bar = ChartConstants.CHART_COLOR_ARRAY[0];
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) == (bar.getRGB() & 0xFFFFFF)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The painter that the report calculated for the chart cell, below the three expanded rows.
	 */
	private static ChartPainter painter() {
		// The session object lives in the same JVM as the server, so the painter returned is the
		// live object that chart commands act on, not a copy.
		ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session);
		return (ChartPainter) ((ResultECReport) info.getReport2Show(0)).getCellValue(0, 5);
	}

	private static RepositoryDeal repository() {
		// Builds the repository from a request with no parameters and no user, for the
		// EChartPaintUtils calls that turn glyphs into web chart data.
		return new RepositoryDeal(new ServiceCall(new HashMap(), ServiceCall.NOBODY).req,
				SessionDealWith.getSessionIDInfor(session), 96);
	}

	@Test
	public void cellChartIsPaintedOnceInThePageAndInTheExport() throws Exception {
		String content = server.get("/ReportServer?op=page_content&pn=1&sessionID=" + session).text();
		// Captures the src of the first img tag whose URL contains ah_image, the image the page
		// points at for the chart cell.
		Matcher img = Pattern.compile("<img src=\"([^\"]*ah_image[^\"]*)\"").matcher(content);
		assertTrue(content, img.find());
		// The URL sits in an HTML attribute with escaped ampersands, so they are unescaped before
		// it is requested.
		String url = img.group(1).replace("&amp;", "&");
		// A second match after the first would mean the merged cell was written twice.
		assertTrue("the merged chart cell is written once", !img.find());
		WebAppServer.Response image = server.get(url);
		assertEquals("image/png", image.contentType);
		// More than 500 pixels in the bar colour shows that bars were actually drawn, not just an
		// empty chart frame. The same threshold is applied to the whole-page image export.
		assertTrue(barPixels(image.bytes) > 500);
		assertTrue(barPixels(server.get("/ReportServer?op=export&format=image&sessionID=" + session).bytes) > 500);
	}

	@Test
	public void shownChartCellCarriesItsPointsTooltipsAndTheIdOfItsPainter() throws Exception {
		String content = server.get("/ReportServer?op=page_content&pn=1&sessionID=" + session).text();
		// The rect areas form the image map. The tooltip title joins series, category and value
		// with newlines, here Amount, East and 15.
		assertTrue(content, content.indexOf("<area shape=\"rect\"") != -1 && content.indexOf("title=\"Amount\nEast\n15\"") != -1);
		Matcher id = Pattern.compile(ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED + "=\"([^\"]*)\"").matcher(content);
		assertTrue(content, id.find());
		// The command names the painter by the id read from the page. A selectedValue of 2 should
		// make the live painter's selected index 2.
		server.get("/ReportServer?op=chart&cmd=change_selected&sessionID=" + session + "&" + ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED + "=" + id.group(1) + "&selectedValue=2");
		assertEquals(2, painter().getSelectedIndex());
		// what the page caches for the painter's first chart once the dynamic chart licence allows it
		String chartID = id.group(1).substring("ChartPainter__".length()) + "__index__0";
		// The cache is keyed by session and chart id. The chart id is the painter id with its
		// prefix removed, plus the index of its first chart, so writer_out_html on the next line
		// can find the entry.
		ChartWebSource.putChartSource(session, chartID, EChartPaintUtils.chartGlyph2JSMap((ChartGlyph) painter().getGlyph(0), new String[0], 300, 200, repository()));
		JSONObject jo = new JSONObject(server.get("/ReportServer?op=chart&cmd=writer_out_html&sessionID=" + session + "&chartID=" + chartID).text());
		assertTrue(jo.getString("chartAttr"), jo.getString("chartAttr").indexOf("West") != -1);
	}

	@Test
	public void writerOutHtmlAnswersTheCachedChartAtTheClientSize() throws Exception {
		ChartPainter painter = painter();
		// what the page does for a canvas chart once the dynamic chart licence allows it
		Map source = EChartPaintUtils.chartGlyph2JSMap((ChartGlyph) painter.getGlyph(0), painter.getWidgetDependenced(), 300, 200, repository());
		ChartWebSource.putChartSource(session, "c1", source);
		// A chartWidth of 640.7 comes back as 640, so the fraction is dropped rather than rounded
		// up. The height of 480 is returned unchanged.
		JSONObject jo = new JSONObject(server.get("/ReportServer?op=chart&cmd=writer_out_html&sessionID=" + session
				+ "&chartID=c1&chartWidth=640.7&chartHeight=480").text());
		assertEquals(640, jo.getInt("width"));
		assertEquals(480, jo.getInt("height"));
		// The chartAttr string is exactly the cached one, which shows the answer comes from the
		// cache and not from painting again.
		assertEquals(source.get("chartAttr"), jo.getString("chartAttr"));
		assertTrue(jo.getString("chartAttr"), jo.getString("chartAttr").indexOf("North") != -1);
	}

	@Test
	public void changeSelectedSetsTheIndexOfTheCachedPainter() throws Exception {
		ChartPainter painter = painter();
		// what a chart link dialog does once the interactive chart licence allows it
		String id = EChartPaintUtils.createJSon4ChartPainter(painter, repository(), 300, 200).getString(ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED);
		// A selectedValue of 1.8 sets index 1, so the fraction is dropped.
		server.get("/ReportServer?op=chart&cmd=change_selected&sessionID=" + session + "&" + ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED + "=" + id + "&selectedValue=1.8");
		assertEquals(1, painter.getSelectedIndex());
		// A value that is not a number leaves the index at 1 instead of resetting it.
		server.get("/ReportServer?op=chart&cmd=change_selected&sessionID=" + session + "&" + ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED + "=" + id + "&selectedValue=x");
		assertEquals(1, painter.getSelectedIndex());
	}

	@Test
	public void chartLinkIsRefusedByTheLicenceAndItsPopChartAnswersTheLinkedChart() throws Exception {
		String page = server.get("/ReportServer?op=chartlink&cmd=pop_chart&sessionID=" + session).text();
		// Over HTTP the pop chart op answers with a page naming the licence exception and the
		// interactive chart item.
		assertTrue(page, page.indexOf("RegistEditionException") != -1 && page.indexOf("INTERACTIVE_CHART") != -1);
		// behind the check: a pop link to the template's chart, cached as the page caches it
		ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(session);
		ChartHyperPoplink link = new ChartHyperPoplink();
		link.setChartDigTitle("Regions");
		// The chart collection comes from the template's worksheet in the session's context book,
		// not from the calculated result report.
		link.setChartCollection((ChartCollection) ((WorkSheet) info.getContextBook().getReport(0)).getCellValue(0, 3));
		Map cached = new HashMap();
		cached.put(ChartCmdOpConstants.CHARTHYPERLINK_VALUE, link);
		ChartWebSource.putChartSource(session, "link1", cached);
		Map params = new HashMap();
		params.put(ChartCmdOpConstants.CHARTHYPERLINK_ID, "link1");
		ServiceCall call = new ServiceCall(params, ServiceCall.NOBODY);
		// Calling the action directly skips the licence check that refused the HTTP request above.
		// call.text() then holds the JSON the action wrote.
		new ChartPopIframeAction().actionCMD(call.req, call.res, session);
		JSONObject jo = new JSONObject(call.text());
		assertEquals("Regions", jo.getString("title"));
		assertEquals(550, jo.getInt("width"));
		JSONObject item = jo.getJSONObject("widget").getJSONArray("items").getJSONObject(0);
		assertTrue(item.toString(), item.getString("url").indexOf("ah_image") != -1);
	}
}
