/*
 * Checks how NormalChartData reads its values and how NormalReportDataDefinition keeps the top
 * categories, over four categories A to D and two series.
 */
package com.fr.chart.chartdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.script.Calculator;

import org.junit.Test;

public class NormalChartDataTest {

	private static NormalChartData createData() {
		// getValueAt takes the series index, then the category index: S1 holds 1 to 4, and S2 has
		// "x" at B and null at C.
		return new NormalChartData(new Object[]{"A", "B", "C", "D"}, new Object[]{"S1", "S2"},
				new Object[][]{{"1", "2", "3", "4"}, {"5", "x", null, "8"}});
	}

	@Test
	public void valuesThatAreNotNumbersReadAsNull() {
		NormalChartData data = createData();
		assertEquals(2.0, data.getValueAt(0, 1).doubleValue(), 0);
		assertNull(data.getValueAt(1, 1));
		assertNull(data.getValueAt(1, 2));
		// Series index 2 does not exist, and it also reads as null.
		assertNull(data.getValueAt(2, 0));
	}

	/**
	 * Keeping the top two categories merges the others into one whose values are their sums.
	 */
	@Test
	public void topCategoriesKeepTheRestAsTheirSum() {
		NormalReportDataDefinition definition = new NormalReportDataDefinition();
		definition.setTopCate(2);
		NormalChartData data = (NormalChartData) definition.createTopChartData(createData(), Calculator.createCalculator());
		assertEquals(3, data.getCategoryLabelCount());
		assertEquals("B", data.getCategoryOriginalLabel(1));
		// A and B stay, and C and D merge into a third category: for S1, 3 + 4 = 7; for S2, null +
		// 8 = 8.
		assertEquals(7.0, data.getValueAt(0, 2).doubleValue(), 0);
		assertEquals(8.0, data.getValueAt(1, 2).doubleValue(), 0);
	}

	@Test
	public void discardedCategoriesAreDropped() {
		NormalReportDataDefinition definition = new NormalReportDataDefinition();
		definition.setTopCate(2);
		definition.setDiscardOtherCate(true);
		NormalChartData data = (NormalChartData) definition.createTopChartData(createData(), Calculator.createCalculator());
		assertEquals(2, data.getCategoryLabelCount());
		// Discarding drops the merged category but keeps both series.
		assertEquals(2, data.getSeriesCount());
	}
}
