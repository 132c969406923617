/*
 * Tests BIConnectionManager and BIOneFieldIsometricUnionRelation on small fixtures. The first test
 * joins two in-memory HSQLDB tables with a foreign key, imports the relations of the referring
 * table and checks them from both sides. The second writes one id into a column file and checks
 * that each floor column holds that id's prefix, padded with zeros to the full length.
 */
package com.fr.bi.aconfig;

import com.fr.bi.aconfig.fieldrelation.BIOneFieldIsometricUnionRelation;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The relations of a configuration, read from the foreign keys the database declares, and the
 * floor columns a field union relation writes.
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
		manager.importDBRelationByTableName(conn, "db", null, "ORDERS");
		// The connection is closed before any relation is read back, so the iterators below have
		// to answer from what the manager imported.
		conn.close();

		// ORDERS is the foreign-key side, and its relation points at CUSTOMER.ID through
		// CUSTOMER_ID.
		Iterator it = manager.getForeignConnectionIterator("db", null, "ORDERS");
		assertTrue(it.hasNext());
		BITableRelation relation = (BITableRelation) it.next();
		assertEquals("CUSTOMER", relation.getPrimaryKey().getTableName());
		assertEquals("ID", relation.getPrimaryKey().getFieldName());
		assertTrue(relation.matchByForeignKeyField("CUSTOMER_ID"));
		assertFalse(relation.isSelfRelation());
		// the same relation seen from the table it refers to
		assertTrue(manager.getImportConnectionIterator("db", null, "CUSTOMER").hasNext());
		// No table refers to ORDERS, so it has no import relation.
		assertFalse(manager.getImportConnectionIterator("db", null, "ORDERS").hasNext());
	}

	@Test
	public void isometricFloorsHoldTheirOwnPrefixesPadded() throws Exception {
		// createTempFile reserves a unique name, and a directory is then made in place of the
		// file.
		File dir = File.createTempFile("bi-union", "");
		dir.delete();
		dir.mkdirs();
		// Writes the id "110105" as row 0 of primary_CODE.fcube, in the directory later given to
		// createIndexMap.
		StringWriteMappedList ids = new StringWriteMappedList(new File(dir, "primary_CODE.fcube"), 1, 6, 1);
		ids.add(0, "110105");
		ids.clear();
		BIOneFieldIsometricUnionRelation relation = new BIOneFieldIsometricUnionRelation("db", null, "AREA", 6);
		relation.setIdFieldName("CODE");
		// PROVINCE keeps the first 2 characters and CITY the first 4. With a length of 6, "110105"
		// gives "11" + "0000" and "1101" + "00", as asserted below.
		relation.pushFloorName("PROVINCE", 2);
		relation.pushFloorName("CITY", 4);
		BIDataColumn[] columns = {new BIDataColumn("db", null, "AREA", "CODE", BIConstant.CLASS.STRING, 6)};
		relation.createIndexMap(new long[1], 1, columns, dir.getAbsolutePath(), 0, 0, 1);
		assertEquals("110000", new StringReadMappedList(new File(dir, "primary_PROVINCE.fcube"), 1, 6).get(0));
		assertEquals("110100", new StringReadMappedList(new File(dir, "primary_CITY.fcube"), 1, 6).get(0));
	}
}
