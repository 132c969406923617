package com.fr.bi.aconfig;

import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The relations of a configuration, read from the foreign keys the database declares.
 */
public class BIConnectionManagerTest {

	@Test
	public void importsTheForeignKeysOfATable() throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:birel", "SA", "");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, FOREIGN KEY (CUSTOMER_ID) REFERENCES CUSTOMER (ID))");
		st.close();
		BIConnectionManager manager = new BIConnectionManager();
		// The foreign keys are read through this open connection, so the import must come before
		// conn.close().
		manager.importDBRelationByTableName(conn, "db", null, "ORDERS");
		conn.close();

		// ORDERS declares the key, so the relation is a foreign connection of ORDERS pointing to
		// CUSTOMER.ID.
		Iterator it = manager.getForeignConnectionIterator("db", null, "ORDERS");
		assertTrue(it.hasNext());
		BITableRelation relation = (BITableRelation) it.next();
		assertEquals("CUSTOMER", relation.getPrimaryKey().getTableName());
		assertEquals("ID", relation.getPrimaryKey().getFieldName());
		assertTrue(relation.matchByForeignKeyField("CUSTOMER_ID"));
		assertFalse(relation.isSelfRelation());
		// the same relation seen from the table it refers to
		assertTrue(manager.getImportConnectionIterator("db", null, "CUSTOMER").hasNext());
		// No table refers to ORDERS, so nothing is imported into it.
		assertFalse(manager.getImportConnectionIterator("db", null, "ORDERS").hasNext());
	}
}
