/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

public class JCoDestination {
	private String name;

	public JCoDestination(String name) {
		this.name = name;
	}

	public String getDestinationName() {
		return name;
	}

	public JCoRepository getRepository() {
		return new JCoRepository();
	}

	/**
	 * Never throws here, unlike JCo when the system cannot be reached.
	 */
	public void ping() {
	}
}
