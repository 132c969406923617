/*
 * Checks the text a BIDateDimension at group 3 gives for a DateKey, and that a null key gives an
 * empty string instead of a failure.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The text a date dimension shows for a group value.
 */
public class BIDateDimensionTest {

	@Test
	public void aDateKeyIsShownAtTheGroupLevelAndAMissingDateAsEmpty() {
		BIDateDimension dimension = new BIDateDimension();
		dimension.setGroup(new Integer(3));
		DateKey may = new DateKey();
		may.set(2, 4);
		assertEquals("5月份", dimension.toString(may));
		assertEquals("", dimension.toString(null));
	}
}
