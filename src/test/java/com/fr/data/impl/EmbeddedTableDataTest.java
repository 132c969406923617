package com.fr.data.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Table data kept in the template: cells edited in place.
 */
public class EmbeddedTableDataTest {

	@Test
	public void valueSetIntoAnEmptyCellReplacesItAndKeepsTheRowWidth() {
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("A", String.class);
		data.addColumn("B", String.class);
		data.addColumn("C", String.class);
		data.addRow(new ArrayList(Arrays.asList(new Object[]{"a", null, "c"})));

		// The null at column 1 must be replaced, not pushed aside, so "c" stays at index 2.
		data.setValueAt("b", 0, 1);

		assertEquals("b", data.getValueAt(0, 1));
		assertEquals("c", data.getValueAt(0, 2));
	}
}
