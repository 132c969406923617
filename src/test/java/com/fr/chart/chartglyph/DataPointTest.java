package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;

import com.fr.chart.base.AttrContents;

import org.junit.Test;

public class DataPointTest {

	/**
	 * Label contents without a percent format show the share as a percentage.
	 */
	@Test
	public void percentWithoutFormatIsShownAsPercentage() {
		DataPoint dp = new DataPoint();
		dp.setPercentValue(0.25);
		// A share of 0.25 shows as 25%.
		assertEquals("25%", dp.getPercentParaString(new AttrContents("${PERCENT}")));
	}
}
