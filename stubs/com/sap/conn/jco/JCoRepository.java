/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

public class JCoRepository {

	/**
	 * Never null here; JCo gives null for an unknown function.
	 */
	public JCoFunctionTemplate getFunctionTemplate(String name) {
		return new JCoFunctionTemplate(name);
	}

	public void clear() {
	}
}
