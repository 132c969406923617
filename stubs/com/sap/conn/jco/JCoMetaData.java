/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

import java.util.List;

public class JCoMetaData {
	private List names;

	public JCoMetaData(List names) {
		this.names = names;
	}

	public String getName(int index) {
		return (String) names.get(index);
	}

	public String getTypeAsString(int index) {
		// Always CHAR here; JCo gives each field's own type.
		return "CHAR";
	}
}
