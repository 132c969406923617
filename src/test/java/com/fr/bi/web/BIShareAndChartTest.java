/*
 * Runs BI services in-process through ServiceCall over a three-row in-memory SALES table. setUp
 * prepares the environment, registers the BI plate's mappers and data, creates a business package
 * holding SALES, and waits for its cube; the package name it stores is then used by every chart
 * widget JSON. One test saves a report, shares it, fetches and lists it, then unshares it and
 * expects opening it to fail. The chart tests parse a chart widget and compute its table data,
 * once from JSON built here and once from the widget a shown report page carries.
 */
package com.fr.bi.web;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.BIPlate;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.bi.web.services.BIReportService;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.conf.Service4BIConfigure;
import com.fr.bi.web.services.dezi.Service4BIDezi;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.core.Service;
import com.fr.web.ServiceCall;
import com.fr.web.core.service.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Sharing a saved BI report through op=fr_bi_dezi, and the data of a chart widget over a generated
 * cube, behind the BI licence check (the platform starts the plate only where it passes) and, for
 * the chart, behind the poly sheet's licence check that guards the chart block.
 */
public class BIShareAndChartTest {

	private static final String URL = "jdbc:hsqldb:mem:bisharechart";

	/**
	 * Name of the business package created in setUp, as returned by the configure service;
	 * chartJSON puts it into each field of the chart widget.
	 */
	private static String pack;

	@BeforeClass
	public static void setUp() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
		// Per region: East 10.5 + 2 = 12.5 and West 4, the sums the chart tests expect.
		st.execute("INSERT INTO SALES VALUES (1, 'East', 10.5), (2, 'West', 4), (3, 'East', 2)");
		st.close();
		conn.close();
		// A temporary file is created and then deleted to reserve a unique path for the
		// environment directory.
		File dir = File.createTempFile("bi-share", "");
		dir.delete();
		new File(dir, "resources").mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "resources/datasource.xml")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"db\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
				+ "</Connection></ConnectionMap></DatasourceManager>");
		w.close();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		// what the platform does with a plate whose licence check passes
		FSHelper.registerNecessaryMappers(new BIPlate().mappers4Register());
		// waitForCube follows, so the package is not created while a generation started here is
		// still running.
		new BIPlate().initData();
		waitForCube();
		long admin = UserControl.getInstance().getSuperManagerID();
		// create_a_new_business_package answers with JSON whose package_name names the new
		// package. update_tables_in_package then puts SALES of connection db into it, and the
		// second wait lets its cube be generated before any test reads it.
		pack = new JSONObject(call(params("fr_bi_configure", "create_a_new_business_package"), admin, new Service4BIConfigure()))
				.getString("package_name");
		Map params = params("fr_bi_configure", "update_tables_in_package");
		params.put("package_name", pack);
		params.put("tables", "[{connection_name:'db', tables:[{table_name:'SALES'}]}]");
		call(params, admin, new Service4BIConfigure());
		waitForCube();
	}

	/**
	 * Polls every 100 ms for up to 600 rounds, about 60 seconds, until the cube manager's status
	 * is 2 and no business package is still generating. The i > 10 condition makes at least 11
	 * rounds, about 1.1 s, pass before any return, so a status read before generation starts
	 * cannot end the wait. On timeout it returns without failing.
	 */
	private static void waitForCube() throws Exception {
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			if (CubeManager.getInstance().getStatue() == 2 && i > 10
					&& BIBusiPackManager.getInstance().getAllGeneratingBIPack().length == 0) {
				return;
			}
		}
	}

	/**
	 * Request parameters for one service call; op and cmd select the operation and command.
	 */
	private static Map params(String op, String cmd) {
		Map params = new HashMap();
		params.put("op", op);
		params.put("cmd", cmd);
		return params;
	}

	/**
	 * Sends params as a request from userID to service and returns the text written to the
	 * response. Only BIService instances get a session ID, generated for this request with a plain
	 * BIWeblet; other services are given null.
	 */
	private static String call(Map params, long userID, Service service) throws Exception {
		ServiceCall call = new ServiceCall(params, userID);
		String sessionID = service instanceof BIService ? SessionDealWith.generateSessionID(call.req, call.res, new BIWeblet()) : null;
		service.process(call.req, call.res, (String) params.get("op"), sessionID);
		return call.text();
	}

	/**
	 * The browser's encoding of a text that com.fr.general.Decrypt reads with the key.
	 */
	private static String encode(String text, String key) {
		// Each character is XORed with the key character at the same position, the key repeating,
		// and written as four hex digits padded with zeros: 'A' (0x41) with 'B' (0x42) gives 0x03,
		// written as "0003".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			String hex = Integer.toHexString(text.charAt(i) ^ key.charAt(i % key.length()));
			sb.append("0000".substring(hex.length())).append(hex);
		}
		return sb.toString();
	}

	@Test
	public void aSavedReportIsSharedToAUserWhoFindsItInTheirSharedList() throws Exception {
		User owner = new User("olga", "pw", "Olga");
		User reader = new User("rita", "pw", "Rita");
		UserControl.getInstance().addUser(owner);
		UserControl.getInstance().addUser(reader);
		Map save = params("fr_bi_design", "module_addbireport");
		save.put("reportName", "sales shared");
		save.put("reportConfig", "{\"widget\":[]}");
		// The response is the new report's ID, trimmed of surrounding whitespace.
		String id = call(save, owner.getId(), new BIService()).trim();

		Map share = params("fr_bi_dezi", "share_template_save");
		share.put("template_id", id);
		// The user list, a JSON array of one ID, is sent encoded with encode.
		share.put("user_ids", encode("[" + reader.getId() + "]", "DECRYPT_KEY_PLACEHOLDER"));
		call(share, owner.getId(), new Service4BIDezi());

		Map fetch = params("fr_bi_dezi", "share_template_fetch");
		fetch.put("template_id", id);
		// The fetch returns the users the report is shared to, as JSON objects carrying their
		// usernames.
		JSONArray users = new JSONArray(call(fetch, owner.getId(), new Service4BIDezi()));
		assertEquals(1, users.length());
		assertEquals("rita", users.getJSONObject(0).getString("username"));
		// my_bi_shared renders the reader's shared-reports page, which must name the report.
		String page = call(params("fr_bi_dezi", "my_bi_shared"), reader.getId(), new Service4BIDezi());
		assertTrue(page, page.indexOf("sales shared") != -1);
		// the reader opens the shared report: the pane is rendered, here with its message that the
		// reader may analyse no package
		Map show = params("fr_bi", "fs_main_bi_report");
		show.put("id", id);
		page = call(show, reader.getId(), new BIReportService());
		// Only the presence of the BI markup is checked, because the reader has no package to
		// analyse.
		assertTrue(page, page.indexOf("class=\"fr-bi-") != -1);

		// sharing again replaces the users it is shared to
		share.put("user_ids", encode("[]", "DECRYPT_KEY_PLACEHOLDER"));
		call(share, owner.getId(), new Service4BIDezi());
		// The empty list leaves no user, so the fetch returns an empty array and the reader's page
		// no longer names the report.
		assertEquals(0, new JSONArray(call(fetch, owner.getId(), new Service4BIDezi())).length());
		page = call(params("fr_bi_dezi", "my_bi_shared"), reader.getId(), new Service4BIDezi());
		assertTrue(page, page.indexOf("sales shared") == -1);
		try {
			call(show, reader.getId(), new BIReportService());
			fail("the report opened after it was no longer shared");
		} catch (Exception e) {
			// Opening a report that is no longer shared throws instead of rendering, with a
			// message that begins "can't find the report".
			assertTrue(e.getMessage(), e.getMessage().startsWith("can't find the report"));
		}
	}

	/**
	 * The sum of each region in the data of a bar chart widget of the amount by region, narrowed
	 * by the dimension values that op=fr_bi&cmd=bi_widget_setting passes as
	 * "specified_dimension_values" (none when null).
	 */
	private static Map chartSums(String specified) throws Exception {
		// Builds the widget from chartJSON: the amount by region over the package made in setUp.
		return chartSums(new JSONObject(chartJSON()), specified);
	}

	private static String chartJSON() {
		String field = "\"connection_name\":\"db\",\"table_name\":\"SALES\",\"package_name\":\"" + pack + "\"";
		return "{\"name\":\"c\",\"view\":{\"type\":2,\"dimension\":[\"region\"],\"target\":\"amount\"},"
				+ "\"dimensions\":[{\"name\":\"region\",\"type\":1}],"
				+ "\"targets\":[{\"name\":\"amount\",\"type\":0,\"summary\":\"sum\",\"statistics_element\":{\"field_name\":\"AMOUNT\"," + field + "},"
				+ "\"dimension_maps\":[{\"nameOfDimension\":\"region\",\"statistics_element\":{\"field_name\":\"REGION\"," + field + "}}]}]}";
	}

	private static Map chartSums(JSONObject widget, String specified) throws Exception {
		// A call with no parameters from the super manager only supplies the request and response
		// for a new session, whose BIDesignSessionIDInfo createTableData takes.
		ServiceCall call = new ServiceCall(new HashMap(), UserControl.getInstance().getSuperManagerID());
		BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(
				SessionDealWith.generateSessionID(call.req, call.res, new BIWeblet()));
		ChartWidget chart = (ChartWidget) BIWidgetUtils.parseWidget(widget, UserControl.getInstance().getSuperManagerID());
		if (specified != null) {
			// The specified values are parsed only when given; null leaves the chart with no extra
			// filter.
			chart.parseFilter(new JSONArray(specified));
		}
		// from here on what the chart block of the licence-checked poly sheet computes
		TableData data = chart.getChartSetting().createTableData(chart.getDimensions(), chart.getTargets(), chart.getFilterMap(),
				chart.getTargetBind(), info);
		// The model has one row per region, with the region in column 0 and its sum in the last
		// column.
		DataModel model = data.createDataModel(Calculator.createCalculator());
		Map sums = new HashMap();
		for (int r = 0; r < model.getRowCount(); r++) {
			// Each row maps its first cell to its last, boxed as a Double so it equals the
			// Double.valueOf values the tests compare with.
			sums.put(model.getValueAt(r, 0), Double.valueOf(((Number) model.getValueAt(r, model.getColumnCount() - 1)).doubleValue()));
		}
		return sums;
	}

	@Test
	public void aChartWidgetGetsTheSumOfEachRegion() throws Exception {
		Map sums = chartSums(null);
		// Only East and West: 12.5 and 4.0.
		assertEquals(2, sums.size());
		assertEquals(Double.valueOf(12.5), sums.get("East"));
		assertEquals(Double.valueOf(4.0), sums.get("West"));
	}

	@Test
	public void theSpecifiedDimensionValuesNarrowTheChart() throws Exception {
		// With only West specified, the chart keeps one row: West's 4.
		Map sums = chartSums("[{\"name\":\"region\",\"filter_type\":0,\"value\":[\"West\"]}]");
		assertEquals(1, sums.size());
		assertEquals(Double.valueOf(4.0), sums.get("West"));
	}

	@Test
	public void fsMainBIReportShowsASavedReportWhoseChartIsComputedFromTheData() throws Exception {
		// the super manager, who may analyse every package
		long owner = UserControl.getInstance().getSuperManagerID();
		Map save = params("fr_bi_design", "module_addbireport");
		save.put("reportName", "sales shown");
		save.put("reportConfig", "{\"widget\":[" + chartJSON() + "]}");
		String id = call(save, owner, new BIService()).trim();

		Map show = params("fr_bi", "fs_main_bi_report");
		show.put("id", id);
		String page = call(show, owner, new BIReportService());
		// The page carries the report config as the text of the element with the sessionID
		// attribute, up to its closing div; that JSON's widget array holds the chart saved above.
		int start = page.indexOf("sessionID=\"");
		assertTrue(page, start != -1 && page.indexOf("fr-bi-dezi") != -1);
		JSONObject shown = new JSONObject(page.substring(page.indexOf('>', start) + 1, page.indexOf("</div>", start)));
		// from the shown widget on what the chart block of the licence-checked poly sheet computes
		Map sums = chartSums(shown.getJSONArray("widget").getJSONObject(0), null);
		// The same 12.5 and 4 as the chart built from chartJSON directly, so the saved widget
		// comes back intact through the page.
		assertEquals(Double.valueOf(12.5), sums.get("East"));
		assertEquals(Double.valueOf(4.0), sums.get("West"));
	}
}
