/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoParameterList extends JCoRecord {
	private Map tables = new HashMap();

	/**
	 * A table parameter, created empty on first use.
	 */
	public JCoTable getTable(String name) {
		// Any name gives a table here; JCo throws for a name the list lacks.
		JCoTable table = (JCoTable) tables.get(name);
		if (table == null) {
			table = new JCoTable();
			tables.put(name, table);
		}
		return table;
	}
}
