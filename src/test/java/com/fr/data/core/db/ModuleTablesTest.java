/*
 * Declares a one-table module, fr_test_log, whose column list depends on a flag. The module is
 * generated twice on the same connection, first without and then with the detail column. The test
 * checks that the second run keeps the existing rows and their keys and adds the new column.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Module tables as the record and schedule tables declare them: created once, with a
 * self-increasing key, and later given the columns added to their definition.
 */
public class ModuleTablesTest {
	private Connection conn;

	private static class Log extends AbstractTableObject {
		private boolean withDetail;

		Log(boolean withDetail) {
			this.withDetail = withDetail;
		}

		public Table getTable() {
			return new Table("fr_test_log");
		}

		protected void initColumns() {
			// The test inserts rows without an ID and reads back 1, 2 and 3, so this declaration
			// gives a key the database fills in.
			addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
			addColumn("msg", Types.VARCHAR, new ColumnSize(255));
			// The flag alone decides whether the detail column is declared, which is how the
			// second generation sees a column the table does not have yet.
			if (withDetail) {
				addColumn("detail", Types.VARCHAR, new ColumnSize(1023));
			}
		}
	}

	private static class Tables extends AbstractModuleTables {
		private boolean withDetail;

		Tables(boolean withDetail) {
			this.withDetail = withDetail;
		}

		protected void initTableObjectList() {
			tableObjectList.add(new Log(withDetail));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Every test uses the same database name, so tearDown drops the schema to leave nothing
		// behind.
		conn = DriverManager.getConnection("jdbc:hsqldb:mem:moduletables", "sa", "");
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
		conn.close();
	}

	@Test
	public void createsTheTableOnceAndAddsNewColumnsLater() throws Exception {
		new Tables(false).generatorModuleTables(conn);
		conn.createStatement().execute("INSERT INTO FR_TEST_LOG (MSG) VALUES ('a')");
		conn.createStatement().execute("INSERT INTO FR_TEST_LOG (MSG) VALUES ('b')");

		// The second run must neither recreate the table nor lose rows a and b. The insert that
		// follows needs DETAIL to have been added.
		new Tables(true).generatorModuleTables(conn);
		conn.createStatement().execute("INSERT INTO FR_TEST_LOG (MSG, DETAIL) VALUES ('c', 'more')");

		ResultSet rs = conn.createStatement().executeQuery("SELECT ID, MSG FROM FR_TEST_LOG ORDER BY ID");
		// Ids 1, 2 and 3 in order show that the key kept counting across the second generation.
		// After the loop the cursor is on the third row, whose message is c.
		for (int i = 1; i <= 3; i++) {
			assertTrue(rs.next());
			assertEquals(i, rs.getInt(1));
		}
		assertEquals("c", rs.getString(2));
	}
}
