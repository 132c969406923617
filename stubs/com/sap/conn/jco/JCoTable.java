/*
 * Stand-in for the SAP Java Connector (JCo 3), which is not available here: an SAP system with
 * no data. Every function exists, has no import fields, and its tables stay empty after
 * execute, so the SAP data sources run and return no rows.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of fields; the field methods work on the current row.
 */
public class JCoTable extends JCoRecord {
	private List rows = new ArrayList();
	private int row = -1;

	public int getNumRows() {
		return rows.size();
	}

	public void setRow(int row) {
		this.row = row;
		values = (List) rows.get(row);
	}

	public boolean nextRow() {
		if (row + 1 >= rows.size()) {
			return false;
		}
		setRow(row + 1);
		return true;
	}

	public void appendRow() {
		List values = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			values.add(null);
		}
		rows.add(values);
		setRow(rows.size() - 1);
	}

	public void appendRows(int count) {
		for (int i = 0; i < count; i++) {
			appendRow();
		}
	}

	public void clear() {
		rows.clear();
		row = -1;
		values = new ArrayList();
	}

	protected int indexOf(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			names.add(name);
			for (int i = 0; i < rows.size(); i++) {
				((List) rows.get(i)).add(null);
			}
			if (rows.isEmpty()) {
				values.add(null);
			}
			index = names.size() - 1;
		}
		return index;
	}
}
