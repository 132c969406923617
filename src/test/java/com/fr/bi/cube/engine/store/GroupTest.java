/*
 * Sums the AMOUNT and QTY columns of a six-row in-memory SALES table by region and manager, and
 * checks the sums two ways over one cube. The first two tests build a Group over region column
 * keys and read the sums from the returned Node tree. The others parse a TableWidget from JSON and
 * read the CBCell grid that CubeExecutor builds, indexed [column][row]. setUp must run before any
 * test: it fills the database, writes the connection file, sets the current environment and puts
 * the generated cube in place, and all tests share that static state.
 */
package com.fr.bi.cube.engine.store;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.single.SumKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.sumary.CubeExecutor;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.report.widget.TableWidget;
import com.fr.dav.LocalEnv;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.service.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;

/**
 * The sums of a number field by the groups of a string field, computed from a generated cube.
 */
public class GroupTest {

	/**
	 * The in-memory database keeps its rows after setUp closes its connection, so the cube loader,
	 * which reaches it through the same URL written into datasource.xml, reads the same table.
	 */
	private static final String URL = "jdbc:hsqldb:mem:bigroup";
	/**
	 * View fragment spliced into the widget JSON by tableOf: region as the row dimension and
	 * amount as the only target shown.
	 */
	private static final String BY_REGION = "\"vertical\":[\"region\"],\"target\":[\"amount\"]";

	@BeforeClass
	public static void setUp() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE, MANAGER VARCHAR(20), QTY INT)");
		// Per region, AMOUNT is East 10.5 + 2 + 1.5 = 14, West 4 + 20 = 24 and North 7, for a
		// total of 45; QTY is East 2 + 3 + 0 = 5, West 1 + 4 = 5 and North 3.
		st.execute("INSERT INTO SALES VALUES (1, 'East', 10.5, 'Eve', 2), (2, 'West', 4, 'Sam', 1), (3, 'East', 2, 'Sam', 3),"
				+ " (4, 'North', 7, 'Eve', 3), (5, 'East', 1.5, 'Nina', 0), (6, 'West', 20, 'Nina', 4)");
		st.close();
		conn.close();
		// A temporary file is created and then deleted to reserve a unique path, which then
		// becomes the environment directory.
		File dir = File.createTempFile("bi-group", "");
		dir.delete();
		new File(dir, "resources").mkdirs();
		// The environment reads its connections from resources/datasource.xml, which here defines
		// the connection "db" that every table key below names, pointing at the same URL.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "resources/datasource.xml")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"db\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
				+ "</Connection></ConnectionMap></DatasourceManager>");
		w.close();
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		// generated into the temporary directory, then put in place, as the cube manager does
		new File(CubeUtils.createTableTempPath("db", null, "SALES")).mkdirs();
		new TableDataLoader("db", null, "SALES").generateCube();
		CubeUtils.moveFile(CubeUtils.createBasePath() + "_temp", CubeUtils.createBasePath());
		CubeIndexLoader.getInstance().setStatus((byte) 2);
	}

	@Test
	public void sumsTheAmountOfEachRegion() {
		BITableKey table = new BITableKey("db", null, "SALES");
		TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(table);
		// The REGION column, found by name in the cube's table index, is wrapped as a string group
		// key with no value list, unlike the custom-order test below.
		ColumnKey region = new StringColumnKey(new ColumnKey(table, ti.getColumnIndex("REGION")), 0, null, null);
		SumKey sum = new SumKey(new ColumnKey(table, ti.getColumnIndex("AMOUNT")), new HashMap());
		// One group level over region with AMOUNT summed: the root holds the total and one child
		// per distinct region, so it has three children.
		Node root = new Group(new ColumnKey[]{region}).executor(0, sum, 0, 0);
		// The key through which a node's summary value for this sum target is read.
		TargetGettingKey key = new TargetGettingKey(sum, "amount");
		assertEquals(3, root.getChildLength());
		// East collects rows 1, 3 and 5: 10.5 + 2 + 1.5 = 14.
		assertEquals(14.0, root.getChild("East").getSumaryValue(key).doubleValue(), 1e-9);
		assertEquals(24.0, root.getChild("West").getSumaryValue(key).doubleValue(), 1e-9);
		assertEquals(7.0, root.getChild("North").getSumaryValue(key).doubleValue(), 1e-9);
		assertEquals(45.0, root.getSumaryValue(key).doubleValue(), 1e-9);
	}

	@Test
	public void regionsLeftOutOfACustomOrderKeepTheirOwnSums() {
		BITableKey table = new BITableKey("db", null, "SALES");
		TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(table);
		// With setting 2 and the list {"West"}, West is placed first, and East and North, which
		// are absent from the list, still form groups of their own.
		ColumnKey region = new StringColumnKey(new ColumnKey(table, ti.getColumnIndex("REGION")), 2, new String[]{"West"}, null);
		SumKey sum = new SumKey(new ColumnKey(table, ti.getColumnIndex("AMOUNT")), new HashMap());
		Node root = new Group(new ColumnKey[]{region}).executor(0, sum, 0, 0);
		TargetGettingKey key = new TargetGettingKey(sum, "amount");
		assertEquals(3, root.getChildLength());
		assertEquals("West", root.getChild(0).getData());
		// North's only row gives 7, the same as in the test without a custom order.
		assertEquals(7.0, root.getChild("North").getSumaryValue(key).doubleValue(), 1e-9);
	}

	/**
	 * A request built as a dynamic proxy: methods returning Enumeration give an empty one, methods
	 * returning Map give an empty HashMap, getRemoteAddr gives the loopback address, and every
	 * other call gives null. It is passed only to SessionDealWith.generateSessionID in tableOf.
	 */
	private static HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(GroupTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getReturnType() == Enumeration.class) {
							return Collections.emptyEnumeration();
						}
						if (method.getReturnType() == Map.class) {
							return new HashMap();
						}
						return "getRemoteAddr".equals(method.getName()) ? "127.0.0.1" : null;
					}
				});
	}

	/**
	 * JSON for a sum target called name over column; field carries the connection, table and
	 * package, and the dimension maps tie the region and manager dimensions to REGION and MANAGER
	 * of the same table, so the target can be grouped by either.
	 */
	private static String sumOf(String name, String column, String field) {
		return "{\"name\":\"" + name + "\",\"type\":0,\"summary\":\"sum\",\"statistics_element\":{\"field_name\":\"" + column + "\"," + field + "},"
				+ "\"dimension_maps\":[{\"nameOfDimension\":\"region\",\"statistics_element\":{\"field_name\":\"REGION\"," + field + "}},"
				+ "{\"nameOfDimension\":\"manager\",\"statistics_element\":{\"field_name\":\"MANAGER\"," + field + "}}]}";
	}

	/**
	 * @param view the row and column dimensions and the targets shown
	 */
	private static CBCell[][] tableOf(String view, String filter) throws Exception {
		// Registers a session whose info is a BIDesignSessionIDInfo for the super manager, so that
		// CubeExecutor can find the session by the returned ID.
		String sessionID = SessionDealWith.generateSessionID(request(), null, new BIWeblet() {
			public SessionProvider createSessionIDInfor(HttpServletRequest req, String address, Map map) {
				return new BIDesignSessionIDInfo(address, this, UserControl.getInstance().getSuperManagerID());
			}
		});
		String field = "\"connection_name\":\"db\",\"table_name\":\"SALES\",\"package_name\":\"p\"";
		TableWidget widget = new TableWidget();
		// The widget always declares both dimensions and all three targets (amount, qty, and a
		// rank over qty), whatever the view shows. The filter is spliced in front of "targets", so
		// a non-empty filter must end with a comma.
		widget.parseJSON(new JSONObject("{\"name\":\"w\",\"view\":{\"type\":0," + view + "},"
				+ "\"dimensions\":[{\"name\":\"region\",\"type\":1},{\"name\":\"manager\",\"type\":1}]," + filter
				+ "\"targets\":[" + sumOf("amount", "AMOUNT", field) + "," + sumOf("qty", "QTY", field) + ","
				+ "{\"name\":\"rank\",\"type\":2,\"cal_type\":1,\"cal_value\":3,\"rank_type\":1,\"cal_target\":\"qty\"}]}"),
				UserControl.getInstance().getSuperManagerID());
		// Computes the widget over the cube and returns the cell grid, column first.
		return new CubeExecutor(null, widget, sessionID, null, new HashMap()).createCells();
	}

	@Test
	public void aTableWidgetShowsTheSumOfEachRegionAndTheirTotal() throws Exception {
		CBCell[][] cells = tableOf(BY_REGION, "");
		// [column][row]: the header, the three regions in order, then the summary row
		assertEquals("East", cells[0][1].getValue());
		// Row 1 is East, so its amount is 14.
		assertEquals(14.0, ((Number) cells[1][1].getValue()).doubleValue(), 1e-9);
		assertEquals("West", cells[0][3].getValue());
		assertEquals(24.0, ((Number) cells[1][3].getValue()).doubleValue(), 1e-9);
		// Row 4, after East, North and West, is the summary row: 14 + 24 + 7 = 45.
		assertEquals(45.0, ((Number) cells[1][4].getValue()).doubleValue(), 1e-9);
	}

	@Test
	public void aFilterOnTheDimensionNarrowsTheSums() throws Exception {
		// Only East and West are kept, so North's 7 drops out of the total.
		CBCell[][] cells = tableOf(BY_REGION, "\"filter\":{\"region\":{\"filter_type\":0,\"value\":[\"East\",\"West\"]}},");
		// The summary row is the last one, and its index depends on how many regions remain.
		int last = cells[1].length - 1;
		// 14 + 24 = 38.
		assertEquals(38.0, ((Number) cells[1][last].getValue()).doubleValue(), 1e-9);
	}

	@Test
	public void aTableWithRowsAndColumnsCrossesRegionsAndManagers() throws Exception {
		CBCell[][] cells = tableOf(BY_REGION + ",\"horizontal\":[\"manager\"]", "");
		// [column][row]: the corner and managers Eve, Nina, Sam and their summary across; regions
		// East, North, West and their summary down
		assertEquals("Nina", cells[2][0].getValue());
		assertEquals("North", cells[0][2].getValue());
		// East and Eve share only row 1, whose amount is 10.5.
		assertEquals(10.5, ((Number) cells[1][1].getValue()).doubleValue(), 1e-9);
		// No North row has Nina as its manager, so that cell shows "--" rather than 0.
		assertEquals("--", cells[2][2].getValue());
		// Nina's West row is row 6, whose amount is 20.
		assertEquals(20.0, ((Number) cells[2][3].getValue()).doubleValue(), 1e-9);
		// Column 4 is the summary across managers: West gives 4 + 20 = 24.
		assertEquals(24.0, ((Number) cells[4][3].getValue()).doubleValue(), 1e-9);
		// Eve's summary down the regions: 10.5 + 7 = 17.5.
		assertEquals(17.5, ((Number) cells[1][4].getValue()).doubleValue(), 1e-9);
		// The corner of both summaries holds the grand total, 45.
		assertEquals(45.0, ((Number) cells[4][4].getValue()).doubleValue(), 1e-9);
	}

	@Test
	public void aRankTargetRanksTheRegionsAndEqualValuesShareARank() throws Exception {
		// Column 0 holds region, column 1 qty, and column 2 the rank target that tableOf defines
		// over qty.
		CBCell[][] cells = tableOf("\"vertical\":[\"region\"],\"target\":[\"qty\",\"rank\"]", "");
		// qty East 5, North 3, West 5, ranked from the largest
		assertEquals(1, ((Number) cells[2][1].getValue()).intValue());
		assertEquals(3, ((Number) cells[2][2].getValue()).intValue());
		assertEquals(1, ((Number) cells[2][3].getValue()).intValue());
	}
}
