/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

import java.util.List;

public class JCoRecordFieldIterator {
	private List values;
	private int next = 0;

	public JCoRecordFieldIterator(List values) {
		this.values = values;
	}

	public boolean hasNextField() {
		return next < values.size();
	}

	public JCoField nextRecordField() {
		return new JCoField(next < values.size() ? values.get(next++) : null);
	}
}
