/*
 * setUp creates SALES in a named in-memory HSQLDB and fills three rows. The tests read them
 * through the in-memory cached data model: row and column access, grouping of equal values and a
 * failing query. tearDown drops the schema so the next test can create SALES again.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SQL table data: the rows of a query over a database the test creates, read through the data
 * model that DBTableData creates.
 */
public class MemCachedDBDataModelTest {
	private static final String URL = "jdbc:hsqldb:mem:tabledata";
	private Connection conn;
	private JDBCDatabaseConnection database;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection(URL, "sa", "");
		conn.createStatement().execute("CREATE TABLE SALES (REGION VARCHAR(10), AMOUNT INTEGER)");
		String[] regions = {"east", "west", "east"};
		for (int i = 0; i < regions.length; i++) {
			// Amounts are (i + 1) * 10: east 10, west 20, east 30.
			conn.createStatement().execute("INSERT INTO SALES VALUES ('" + regions[i] + "', " + (i + 1) * 10 + ")");
		}
		database = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "sa", "");
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
		conn.close();
	}

	@Test
	public void returnsTheRowsOfTheQuery() throws Exception {
		// A negative row limit keeps every row in memory.
		AbstractDBDataModel model = DBTableData.createCacheableDBResultSet(database, "SELECT REGION, AMOUNT FROM SALES ORDER BY AMOUNT", -1);
		// With a negative limit, DBTableData picks the in-memory cached model.
		assertTrue(model instanceof MemCachedDBDataModel);
		assertEquals(2, model.getColumnCount());
		// Columns are indexed from 0, so column 1 is AMOUNT.
		assertEquals("AMOUNT", model.getColumnName(1));
		// Rows are indexed from 0, so three rows make rows 0 to 2, and row 3 does not exist.
		assertTrue(model.hasRow(2));
		assertFalse(model.hasRow(3));
		assertEquals(3, model.getRowCount());
		// Ordered by amount, row 1 is west with 20 and row 2 is east with 30.
		assertEquals("west", model.getValueAt(1, 0));
		assertEquals(30, ((Number) model.getValueAt(2, 1)).intValue());
		// Counting the rows read the whole result, so the model reports it has reached the last
		// row.
		assertTrue(model.isCheckRowOver());
		assertEquals(3, model.shortcutGetRowCount());
		model.release();
	}

	@Test
	public void groupsEqualValuesWithTheirRows() throws Exception {
		MemCachedDBDataModel model = new MemCachedDBDataModel(database, "SELECT REGION, AMOUNT FROM SALES ORDER BY AMOUNT");
		Object[] maps = model.iterateResultSet4Group(new int[]{0}, -1, new Grouper[1]);
		GroupList list = ((GroupColumnMap) maps[0]).get("");
		// Column 0 has two distinct values, east and west. They are grouped in the order they
		// first appear, so east comes first.
		assertEquals(2, list.getG().size());
		Group east = (Group) list.getG().get(0);
		assertEquals("east", east.getValue());
		assertEquals(2, east.getArray().size());
		// East holds rows 0 and 2, so its second row index is 2.
		assertEquals(2, east.getArray().get(1));
	}

	@Test
	public void parentGroupsWhoseValuesJoinAlikeStayApart() throws Exception {
		conn.createStatement().execute("CREATE TABLE T3 (A VARCHAR(5), B VARCHAR(5), C INTEGER)");
		// Joined as plain strings, both rows' first two values would read abx.
		conn.createStatement().execute("INSERT INTO T3 VALUES ('a', 'bx', 1), ('ab', 'x', 2)");
		MemCachedDBDataModel model = new MemCachedDBDataModel(database, "SELECT A, B, C FROM T3");
		Object[] maps = model.iterateResultSet4Group(new int[]{0, 1, 2}, -1, new Grouper[3]);
		// "a" then "bx" and "ab" then "x" are different parents of the third column.
		int parents = 0;
		for (Iterator it = ((GroupColumnMap) maps[2]).listIterator(); it.hasNext(); it.next()) {
			parents++;
		}
		// Two parents show that the grouping keeps the parent values apart and does not merge them
		// by their joined text.
		assertEquals(2, parents);
	}

	@Test
	public void aBadQueryFailsAndStaysFinished() throws Exception {
		MemCachedDBDataModel model = new MemCachedDBDataModel(database, "SELECT NOPE FROM SALES");
		try {
			// The failure surfaces on first use, as a TableDataException, not in the constructor.
			model.getColumnCount();
			fail("a query on a missing column gave columns");
		} catch (TableDataException e) {
			// expected
		}
		// After the failure the model still counts as finished reading.
		assertTrue(model.isCheckRowOver());
	}
}
