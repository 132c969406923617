/*
 * Builds a tree table from embedded rows of id and parent id and reads its generation columns.
 * Also checks that a tree table with nothing to read from yields an empty model.
 */
package com.fr.data.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.fr.script.Calculator;

/**
 * A tree table over rows of id and parent id: one generation column per level.
 */
public class RecursionDataModelTest {

	@Test
	public void generationColumnsCanBeReadBeforeTheColumnNames() throws Exception {
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("ID", String.class);
		data.addColumn("PARENT", String.class);
		// The root row has an empty parent id, and row "11" names "1" as its parent.
		data.addRow(new ArrayList(Arrays.asList(new Object[]{"1", ""})));
		data.addRow(new ArrayList(Arrays.asList(new Object[]{"11", "1"})));

		// Column 0 holds the ids and column 1 the parent ids of the source model.
		RecursionDataModel tree = new RecursionDataModel(data.createDataModel(null), 0, 1);

		// getValueAt is called with no earlier call for the column names. For the child row,
		// column 2 holds its root "1" and column 3 its own id "11".
		assertEquals("1", tree.getValueAt(1, 2));
		assertEquals("11", tree.getValueAt(1, 3));
	}

	@Test
	public void treeWithoutOriginalTableDataOrConnectionIsEmpty() throws Exception {
		// Neither a source table nor a connection is set, and the model must still be built, with
		// zero rows instead of an exception.
		assertEquals(0, new RecursionTableData().createDataModel(Calculator.createCalculator()).getRowCount());
	}
}
