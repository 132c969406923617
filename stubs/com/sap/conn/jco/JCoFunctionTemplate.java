/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

public class JCoFunctionTemplate {
	private String name;

	public JCoFunctionTemplate(String name) {
		this.name = name;
	}

	public JCoFunction getFunction() {
		return new JCoFunction(name);
	}
}
