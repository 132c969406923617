/*
 * Groups a one-column data model holding b, a, b, b through DSColumn and checks the groups it
 * returns. By default equal values join one group, in continuum mode each run of equal neighbours
 * forms its own group, and a result formula rewrites each group's value.
 */
package com.fr.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fr.general.data.DataModel;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.script.Calculator;

import org.junit.Test;

public class DSColumnTest {

	private DataModel model = new DataModel() {
		private String[] values = new String[]{"b", "a", "b", "b"};

		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int colIndex) {
			return "V";
		}

		public int getRowCount() {
			return values.length;
		}

		public boolean hasRow(int rowIndex) {
			// Only the upper bound is checked; the tests ask only for rows 0 to 3.
			return rowIndex < values.length;
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			return values[rowIndex];
		}

		public void release() {
		}
	};

	@Test
	public void groupingKeepsFirstAppearanceOrderAndCollectsRows() {
		Group[] groups = new DSColumn().dealwith_condition_group_sort_select_result(model, 0, new int[]{0, 1, 2, 3}, Calculator.createCalculator());

		assertEquals(2, groups.length);
		assertEquals("b", groups[0].getValue());
		// Default grouping puts b first because it appears first, and collects its rows 0, 2 and
		// 3; a gets row 1.
		assertArrayEquals(new int[]{0, 2, 3}, groups[0].getArray());
		assertArrayEquals(new int[]{1}, groups[1].getArray());
	}

	@Test
	public void continuousModeSplitsRunsOfEqualValues() {
		DSColumn column = new DSColumn();
		FunctionGrouper grouper = new FunctionGrouper();
		grouper.setDivideMode(FunctionGrouper.CONTINUUM_MODE);
		column.setGrouper(grouper);

		Group[] groups = column.dealwith_condition_group_sort_select_result(model, 0, new int[]{0, 1, 2, 3}, Calculator.createCalculator());

		// The runs b, a and b b give three groups, the last holding rows 2 and 3.
		assertEquals(3, groups.length);
		assertArrayEquals(new int[]{2, 3}, groups[2].getArray());
	}

	@Test
	public void resultFormulaTransformsEachGroupValue() {
		DSColumn column = new DSColumn();
		column.setResult("=$$$ + \"!\"");

		// Only row 1 is passed, so the one group has value a, which the formula turns into a!.
		Group[] groups = column.dealwith_condition_group_sort_select_result(model, 0, new int[]{1}, Calculator.createCalculator());

		assertEquals("a!", groups[0].getValue());
	}
}
