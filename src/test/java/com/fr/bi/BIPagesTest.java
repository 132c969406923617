/*
 * Starts the BI plate against an in-memory HSQLDB and a temporary environment, configures one
 * business package over the SALES table, and renders the two pane pages through their services.
 * setUp writes the datasource file, sets the environment and registers the plate's mappers. It
 * then initialises the plate's data and waits for the cube twice: once after start, and again
 * after the package gets its table. The call helper builds a request map and a ServiceCall as the
 * super manager, picks the service by op and returns the response text.
 */
package com.fr.bi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.web.services.conf.Service4BIConfigure;
import com.fr.bi.web.services.dezi.Service4BIDezi;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The pages of the BI plate rendered from their templates, behind the BI licence check the way
 * BIPlateServicesTest starts the plate: the analysis pane of op=fr_bi_dezi over a configured
 * business package, and the configuration pane of op=fr_bi_configure.
 */
public class BIPagesTest {

	/**
	 * The same URL goes into the datasource file, so the plate's connection db reaches the table
	 * created in setUp.
	 */
	private static final String URL = "jdbc:hsqldb:mem:bipages";

	@BeforeClass
	public static void setUp() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20))");
		st.execute("INSERT INTO SALES VALUES (1, 'East'), (2, 'West')");
		st.close();
		conn.close();
		// createTempFile reserves a unique name; deleting the file frees that name for mkdirs to
		// create a directory with the resources folder.
		File dir = File.createTempFile("bi-pages", "");
		dir.delete();
		new File(dir, "resources").mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "resources/datasource.xml")), "UTF-8");
		// The connection is named db, the connection_name that update_tables_in_package refers to
		// below.
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"db\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
				+ "</Connection></ConnectionMap></DatasourceManager>");
		w.close();
		// The environment root is the temporary directory holding resources/datasource.xml.
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		// what the platform does with a plate whose licence check passes
		FSHelper.registerNecessaryMappers(new BIPlate().mappers4Register());
		new BIPlate().initData();
		waitForCube();
		// The reply is JSON whose package_name is passed on when adding SALES to the package.
		String pack = new JSONObject(call("fr_bi_configure", "create_a_new_business_package", null, null)).getString("package_name");
		call("fr_bi_configure", "update_tables_in_package", "package_name", pack,
				"tables", "[{connection_name:'db', tables:[{table_name:'SALES'}]}]");
		waitForCube();
	}

	private static void waitForCube() throws Exception {
		// Polls every 100 ms for up to 600 rounds, about 60 seconds. Status 2 counts only after
		// round 10, so at least about a second is always waited, and no package may still be
		// generating. If time runs out the method returns without failing.
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			if (CubeManager.getInstance().getStatue() == 2 && i > 10
					&& BIBusiPackManager.getInstance().getAllGeneratingBIPack().length == 0) {
				return;
			}
		}
	}

	private static String call(String op, String cmd, String name1, String value1, String name2, String value2) throws Exception {
		Map params = new HashMap();
		params.put("op", op);
		params.put("cmd", cmd);
		if (name1 != null) {
			params.put(name1, value1);
		}
		if (name2 != null) {
			params.put(name2, value2);
		}
		ServiceCall call = new ServiceCall(params, UserControl.getInstance().getSuperManagerID());
		// Only fr_bi_dezi goes to Service4BIDezi; every other op, here fr_bi_configure, goes to
		// Service4BIConfigure.
		Service service = "fr_bi_dezi".equals(op) ? (Service) new Service4BIDezi() : new Service4BIConfigure();
		// No session ID is passed in; the dezi pane test reads a session ID out of the page
		// instead.
		service.process(call.req, call.res, op, null);
		return call.text();
	}

	private static String call(String op, String cmd, String name, String value) throws Exception {
		return call(op, cmd, name, value, null, null);
	}

	@Test
	public void theAnalysisPaneIsRenderedWithItsNewSession() throws Exception {
		String page = call("fr_bi_dezi", "init_dezi_pane", "edit", "true");
		// The pane must carry a session ID, the edit flag echoed from the request and the text
		// null as content; the ID is captured for the next check.
		Matcher m = Pattern.compile("<div class=\"fr-bi-dezi\" sessionID=\"([^\"]+)\" edit=\"true\">null</div>").matcher(page);
		assertTrue(page, m.find());
		// The captured ID must be known to SessionDealWith, showing that rendering the pane
		// registered a session.
		assertTrue(SessionDealWith.hasSessionID(m.group(1)));
	}

	@Test
	public void theConfigurationPaneIsRendered() throws Exception {
		assertTrue(call("fr_bi_configure", "init_configure_pane", null, null).indexOf("<div class=\"fr-bi-conf\"></div>") != -1);
	}
}
