/*
 * Each test opens a named in-memory HSQLDB, creates T_PERSON and works on it through the dialect
 * and the Insert, Update, Select, Delete and Where builders. It then checks row counts and query
 * results with plain JDBC. The teardown drops the whole PUBLIC schema, since every test reuses the
 * same database name.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dialect.MSSQLDialect;
import com.fr.data.core.db.dialect.MySQLDialect;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Dialect choice and the SQL builders, run against an in-memory HSQLDB.
 */
public class DialectAndDMLTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		// The in-memory database lives as long as a connection to it is open. All tests use the
		// name dmltest, so without the schema drop in tearDown the next CREATE TABLE would fail
		// because the table already exists.
		conn = DriverManager.getConnection("jdbc:hsqldb:mem:dmltest", "sa", "");
		conn.createStatement().execute("CREATE TABLE T_PERSON (ID INTEGER, NAME VARCHAR(20), CITY VARCHAR(20))");
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
		conn.close();
	}

	@Test
	public void dialectIsChosenFromTheConnectionOrTheDriver() {
		assertTrue(DialectFactory.generateDialect(conn) instanceof HSQLDialect);
		assertTrue(DialectFactory.try2GenerateDialectByDriver("com.mysql.jdbc.Driver") instanceof MySQLDialect);
		assertTrue(DialectFactory.try2GenerateDialectByDriver("oracle.jdbc.driver.OracleDriver") instanceof OracleDialect);
		assertTrue(DialectFactory.try2GenerateDialectByDriver("com.microsoft.sqlserver.jdbc.SQLServerDriver") instanceof MSSQLDialect);
		// An unknown driver class and a null connection both fall back to the very same default
		// dialect instance, not an equal copy.
		assertSame(DialectFactory.getDefaultDialect(), DialectFactory.try2GenerateDialectByDriver("org.example.Unknown"));
		assertSame(DialectFactory.getDefaultDialect(), DialectFactory.generateDialect(null));
	}

	@Test
	public void insertUpdateSelectAndDeleteBindValuesAsParameters() throws Exception {
		Dialect dialect = DialectFactory.generateDialect(conn);
		Table table = new Table("t_person");
		// The apostrophe in the name is bound as a parameter, so it needs no escaping in the SQL.
		// The city is inserted as null.
		insert(dialect, table, 1, "O'Brien", null);
		insert(dialect, table, 2, "Li", "Paris");

		// A null value in the where clause becomes "is null" and takes no parameter, so the
		// following value binds to the next index.
		Where where = new Where();
		where.addColumn("city", Types.VARCHAR, 0, null);
		where.addColumn("name", Types.VARCHAR, 0, "O'Brien");
		Update update = new Update(table, where, dialect);
		update.addColumn("city", Types.VARCHAR, "Rome");
		// Only the first row has a null city and the name O'Brien, so exactly one row is updated,
		// giving it the city Rome.
		assertEquals(1, update.execute(conn));

		Where byCity = new Where();
		// The two-argument addColumn gives no SQL type and still binds the value.
		byCity.addColumn("city", "Rome");
		Select select = new Select(table, byCity, dialect);
		select.addColumnName("id");
		PreparedStatement ps = select.createPreparedStatement(conn);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.next());
		ps.close();

		Where byId = new Where();
		byId.addColumn("id", Types.INTEGER, 0, new Integer(2));
		// Deleting id 2 leaves only the row with id 1, so the count is 1.
		assertEquals(1, new Delete(table, byId, dialect).execute(conn));
		assertEquals(1, count());
	}

	@Test
	public void aWhereWithANullValueReadsAsIsNullAndCanBeRefilled() throws Exception {
		Dialect dialect = DialectFactory.generateDialect(conn);
		Table table = new Table("t_person");
		insert(dialect, table, 1, "Li", null);
		Where where = new Where();
		where.addColumn("city", null);
		Select select = new Select(table, where, dialect);
		select.addColumnName("id");
		// The Select keeps a reference to the Where, so a change to the Where shows in the next
		// prepared statement.
		assertEquals(1, firstId(select));
		assertEquals(" WHERE \"city\" is null", where.toString());
		// Cleared and filled again, the new value binds to the first parameter.
		where.clearAllColumn();
		where.addColumn("name", "Li");
		assertEquals(1, firstId(select));
	}

	@Test
	public void insertWithoutADialectUsesTheConnectionsDialect() throws Exception {
		// With no dialect given, the builder takes one from the connection at execute time. A Long
		// is bound to an INTEGER column.
		Insert insert = new Insert(new Table("t_person"));
		insert.addColumn("id", Types.INTEGER, new Long(7));
		insert.addColumn("name", Types.VARCHAR, "x");
		assertEquals(1, insert.execute(conn));
		assertEquals(1, count());
	}

	/**
	 * Each helper insert must affect exactly one row, or the calling test fails at once.
	 */
	private void insert(Dialect dialect, Table table, int id, String name, String city) throws Exception {
		Insert insert = new Insert(table, dialect);
		insert.addColumn("id", Types.INTEGER, new Integer(id));
		insert.addColumn("name", Types.VARCHAR, name);
		insert.addColumn("city", Types.VARCHAR, city);
		assertEquals(1, insert.execute(conn));
	}

	private int firstId(Select select) throws Exception {
		PreparedStatement ps = select.createPreparedStatement(conn);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		int id = rs.getInt(1);
		ps.close();
		return id;
	}

	private int count() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM T_PERSON");
		rs.next();
		return rs.getInt(1);
	}
}
