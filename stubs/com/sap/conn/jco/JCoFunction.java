/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

public class JCoFunction {
	private String name;
	private JCoParameterList importParameters = new JCoParameterList();
	private JCoParameterList tableParameters = new JCoParameterList();

	public JCoFunction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Never null here; JCo gives null when a function has no import parameters.
	 */
	public JCoParameterList getImportParameterList() {
		return importParameters;
	}

	public JCoParameterList getTableParameterList() {
		return tableParameters;
	}

	/**
	 * The system has no data: the tables keep what the caller put in them.
	 */
	public void execute(JCoDestination destination) {
	}
}
