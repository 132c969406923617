/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoRecord {
	protected List names = new ArrayList();
	protected List values = new ArrayList();

	/**
	 * Unknown names become new fields here; JCo throws for a name the record lacks.
	 */
	protected int indexOf(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			names.add(name);
			values.add(null);
			index = names.size() - 1;
		}
		return index;
	}

	public int getFieldCount() {
		return names.size();
	}

	public JCoMetaData getMetaData() {
		return new JCoMetaData(names);
	}

	public void setValue(String name, Object value) {
		values.set(indexOf(name), value);
	}

	public void setValue(String name, String value) {
		setValue(name, (Object) value);
	}

	public void setValue(String name, int value) {
		setValue(name, new Integer(value));
	}

	public void setValue(int index, String value) {
		values.set(index, value);
	}

	public Object getValue(String name) {
		int index = names.indexOf(name);
		return index < 0 ? null : values.get(index);
	}

	public String getString(int index) {
		Object value = index < values.size() ? values.get(index) : null;
		return value == null ? "" : value.toString();
	}

	public JCoRecordFieldIterator getRecordFieldIterator() {
		return new JCoRecordFieldIterator(values);
	}
}
