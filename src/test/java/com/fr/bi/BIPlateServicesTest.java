/*
 * Drives the configuration and design services of the BI plate directly, without a web server.
 * setUp builds an HSQLDB table, points a temporary environment at it, starts the plate, creates a
 * business package and adds SALES to it. It waits for cube generation after the start and again
 * after the table is added. The package name and the update reply are kept in static fields for
 * the tests. Requests go through one of three call overloads: by command with up to two named
 * parameters, by map with a signed-in flag, or by map, user ID and service. Only a BIService gets
 * a session generated.
 */
package com.fr.bi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.conf.Service4BIConfigure;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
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
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The services of the BI plate driven with their own objects, starting behind the BI licence check
 * (the platform starts the plate only where it passes): a business package configured over a
 * table of a test HSQLDB through op=fr_bi_configure and its cube, a report saved through
 * op=fr_bi_design.
 */
public class BIPlateServicesTest {

	/**
	 * This database name differs from the one BIPagesTest uses, so each class has its own SALES
	 * table.
	 */
	private static final String URL = "jdbc:hsqldb:mem:biconfigure";

	/**
	 * Name returned by create_a_new_business_package in setUp; the listing test compares against
	 * it.
	 */
	private static String pack;
	/**
	 * Reply of update_tables_in_package in setUp, later expected to be "ok".
	 */
	private static String updated;

	@BeforeClass
	public static void setUp() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
		// Three rows, two of them East; the cube checks expect a row count of 3 and 2 rows for
		// REGION East.
		st.execute("INSERT INTO SALES VALUES (1, 'East', 10.5), (2, 'West', 4), (3, 'East', 2)");
		st.close();
		conn.close();
		File dir = File.createTempFile("bi-conf", "");
		// Deleting the temporary file frees its unique name so mkdirs can create it as a
		// directory.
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
		new BIPlate().initData();
		waitForCube();
		pack = new JSONObject(call("create_a_new_business_package", null, null, null, null)).getString("package_name");
		updated = call("update_tables_in_package", "package_name", pack, "tables", "[{connection_name:'db', tables:[{table_name:'SALES'}]}]");
		waitForCube();
	}

	/**
	 * Until the cube is readable and no generation is under way.
	 */
	private static void waitForCube() throws Exception {
		// Status 2 counts only after round 10; after 600 rounds of 100 ms the method returns
		// without failing.
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			if (CubeManager.getInstance().getStatue() == 2 && i > 10
					&& BIBusiPackManager.getInstance().getAllGeneratingBIPack().length == 0) {
				return;
			}
		}
	}

	private static String call(final Map params, boolean signedIn) throws Exception {
		// Signed in means the super manager's ID; signed out means ServiceCall.NOBODY, which the
		// refusal test expects to be answered with no_privilege.
		return call(params, signedIn ? UserControl.getInstance().getSuperManagerID() : ServiceCall.NOBODY, new Service4BIConfigure());
	}

	private static String call(Map params, long userID, Service service) throws Exception {
		ServiceCall call = new ServiceCall(params, userID);
		// A session is generated only for a BIService; other services get null as their session
		// ID.
		String sessionID = service instanceof BIService ? SessionDealWith.generateSessionID(call.req, call.res, new BIWeblet()) : null;
		// The op comes from the map, so a map without op passes null.
		service.process(call.req, call.res, (String) params.get("op"), sessionID);
		return call.text();
	}

	private static String call(String cmd, String name1, String value1, String name2, String value2) throws Exception {
		Map params = new HashMap();
		params.put("op", "fr_bi_configure");
		params.put("cmd", cmd);
		if (name1 != null) {
			params.put(name1, value1);
		}
		if (name2 != null) {
			params.put(name2, value2);
		}
		return call(params, true);
	}

	@Test
	public void aPackageOfATableIsConfiguredAndItsCubeGenerated() throws Exception {
		assertEquals("ok", updated);
		JSONArray packs = new JSONArray(call("get_all_business_packages", null, null, null, null));
		assertEquals(1, packs.length());
		assertEquals(pack, packs.getJSONObject(0).getString("package_name"));
		assertEquals(1, packs.getJSONObject(0).getInt("table_count"));
		// The table is keyed by connection db, no schema and name SALES, as configured in setUp.
		TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(new BITableKey("db", null, "SALES"));
		assertEquals(3, ti.getRowCount());
		// REGION East matches rows 1 and 3 of the data, so its index counts 2 positions.
		assertEquals(2, ti.getIndex(ti.getColumnIndex("REGION"), "East").get1PostionCount());
	}

	@Test
	public void aSavedReportIsListedForItsUserAndGoesWithTheUser() throws Exception {
		User user = new User("frank", "pw", "Frank");
		// A fresh user owns the report, so its report list starts empty and the effect of deleting
		// it can be checked.
		UserControl.getInstance().addUser(user);
		Map params = new HashMap();
		params.put("op", "fr_bi_design");
		params.put("cmd", "module_addbireport");
		params.put("reportName", "sales by region");
		params.put("reportConfig", "{\"widget\":[]}");
		// The design service answers with the new report's ID as text; it is trimmed before
		// parsing.
		long id = Long.parseLong(call(params, user.getId(), new BIService()).trim());

		List nodes = UserControl.getInstance().getBIReportNodes(user.getId());
		assertEquals(1, nodes.size());
		assertEquals(id, ((BIReportNode) nodes.get(0)).getId());
		assertEquals("sales by region", ((BIReportNode) nodes.get(0)).getReportName());

		// Deleting the user must succeed and also leave no report nodes under its ID.
		assertTrue(UserControl.getInstance().deleteUser(user.getId()));
		assertEquals(0, UserControl.getInstance().getBIReportNodes(user.getId()).size());
	}

	@Test
	public void aRequestWithoutASignedInUserIsRefused() throws Exception {
		Map params = new HashMap();
		params.put("cmd", "create_a_new_business_package");
		// The map has no op and the user is NOBODY, and the configure service must refuse with
		// no_privilege.
		assertEquals("no_privilege", call(params, false));
	}

	/**
	 * The id levels of a table named without a schema: the ids 1, 2 and 3 have one length.
	 */
	@Test
	public void fieldsUnionOfATableWithoutSchemaCountsItsIdLengths() throws Exception {
		Map params = new HashMap();
		params.put("op", "fr_bi_configure");
		params.put("cmd", "create_fields_union");
		params.put("connection_name", "db");
		params.put("table_name", "SALES");
		params.put("id_field_name", "ID");
		params.put("fetch_union_length", "true");
		// The reply is trimmed text holding the count, "1" for ids 1, 2 and 3.
		assertEquals("1", call(params, true).trim());
	}
}
