/*
 * Generates cube files from HSQLDB tables with TableDataLoader and reads them back through
 * TableIndex. setUp fills SALES in an in-memory database and points the current environment at a
 * temporary directory whose datasource.xml names that database as connection "db". It then builds
 * the SALES cube once for all tests. The tests check row and group counts, a sum per group, a
 * missing group, a minimum over a NaN cell, and a part-row size computed as on a 32-bit JDK.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.single.MinKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.dav.LocalEnv;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A cube generated from a small table of an in-memory HSQLDB, read back from its files.
 */
public class TableDataLoaderTest {

	/**
	 * The setUp data, the datasource.xml connection and the STOCK test all use this URL, so they
	 * reach the same in-memory database.
	 */
	private static final String URL = "jdbc:hsqldb:mem:bicube";

	@BeforeClass
	public static void setUp() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
		st.execute("INSERT INTO SALES VALUES (1, 'East', 10.5), (2, 'West', 4), (3, 'East', 2), (4, 'North', 7),"
				+ " (5, 'East', 1.5), (6, 'West', 20)");
		st.close();
		conn.close();
		File dir = File.createTempFile("bi-env", "");
		dir.delete();
		new File(dir, "resources").mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "resources/datasource.xml")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
				+ "<Connection name=\"db\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
				+ "</Connection></ConnectionMap></DatasourceManager>");
		w.close();
		// With this environment, the name "db" given to TableDataLoader resolves to the in-memory
		// connection in datasource.xml.
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
		// the cube manager makes the table's directory before it generates the table
		new File(CubeUtils.createTableTempPath("db", null, "SALES")).mkdirs();
		new TableDataLoader("db", null, "SALES").generateCube();
	}

	/**
	 * Each test opens its own TableIndex over the files that setUp generated.
	 */
	private static TableIndex readBack() {
		return new TableIndex(CubeUtils.createTableTempPath("db", null, "SALES"), "db", null, "SALES");
	}

	@Test
	public void countsGroupsAndSumsPerGroup() {
		TableIndex ti = readBack();
		assertEquals(6, ti.getRowCount());
		int region = ti.getColumnIndex("REGION");
		final int amount = ti.getColumnIndex("AMOUNT");
		final TableIndex index = ti;
		// The East rows are 1, 3 and 5, so the group has 3 positions. West has rows 2 and 6.
		GroupValueIndex east = ti.getIndex(region, "East");
		assertEquals(3, east.get1PostionCount());
		assertEquals(2, ti.getIndex(region, "West").get1PostionCount());
		final double[] sum = new double[1];
		// Adds up AMOUNT over the East rows: 10.5 + 2 + 1.5 = 14.0.
		east.Traversal(new TraversalAction() {
			public void actionPerformed(int row) {
				sum[0] += ((Number) index.getRow(amount, row)).doubleValue();
			}
		});
		assertEquals(14.0, sum[0], 1e-9);
	}

	@Test
	public void aValueNoRowHoldsHasNoGroup() {
		TableIndex ti = readBack();
		// No SALES row has region "South", so getIndex gives null rather than an empty group.
		assertNull(ti.getIndex(ti.getColumnIndex("REGION"), "South"));
	}

	@Test
	public void minimumLeavesOutMissingCells() throws Exception {
		Connection conn = DriverManager.getConnection(URL, "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE STOCK (ID INT PRIMARY KEY, QTY DOUBLE)");
		// a cell with no number, which the cube keeps as NaN
		st.execute("SET DATABASE SQL DOUBLE NAN FALSE");
		st.execute("INSERT INTO STOCK VALUES (1, 5), (2, 0E0 / 0E0), (3, 3)");
		st.close();
		conn.close();
		String path = CubeUtils.createTableTempPath("db", null, "STOCK");
		// The same directory step that setUp takes before it generates SALES.
		new File(path).mkdirs();
		new TableDataLoader("db", null, "STOCK").generateCube();
		TableIndex ti = new TableIndex(path, "db", null, "STOCK");
		MinKey min = new MinKey(new ColumnKey(new BITableKey("db", null, "STOCK"), ti.getColumnIndex("QTY")), null);
		Node root = new Node(null, null);
		// The root node covers every STOCK row, so the minimum runs over all three cells.
		root.setIndex(LargeGroupValueIndex.createAllShowIndex(ti.getRowCount()));
		min.doCalculator(ti, root, null);
		// Of 5, NaN and 3 the result is 3, so the NaN cell takes no part.
		assertEquals(3.0, root.getSumaryValue(min).doubleValue(), 0);
	}

	@Test
	public void partRowsOfNarrowColumnsOnA32BitJdk() throws Exception {
		// BI classes of a loader of their own read the data model again, as on a 32-bit JDK
		String model = System.getProperty("sun.arch.data.model");
		// The property is set before the classes below are loaded again, so they read "32".
		System.setProperty("sun.arch.data.model", "32");
		try {
			// The loader defines each com.fr.bi. class itself from the code source of CubeUtils
			// rather than asking the parent, so their static state is built again under the
			// changed property. All other classes still come from the parent.
			ClassLoader loader = new URLClassLoader(new URL[]{CubeUtils.class.getProtectionDomain().getCodeSource().getLocation()},
					CubeUtils.class.getClassLoader()) {
				protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
					return name.startsWith("com.fr.bi.") ? findClass(name) : super.loadClass(name, resolve);
				}
			};
			// three columns whose declared sizes add up to two
			Object part = loader.loadClass(CubeUtils.class.getName()).getMethod("createNIOSupportPartRow", int.class, int.class)
					.invoke(null, new Integer(3), new Integer(2));
			// Only that the part-row size is positive is checked.
			assertTrue(((Long) part).longValue() > 0);
		} finally {
			// Puts back the earlier value, so later tests see the real data model.
			System.setProperty("sun.arch.data.model", model);
		}
	}
}
