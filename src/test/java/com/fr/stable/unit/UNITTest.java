/*
 * Checks the length units: conversions through FU, pixel values at given resolutions, and the
 * rounded inch and millimetre readings. It also covers UNIT arithmetic, sign tests and max.
 */
package com.fr.stable.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UNITTest {

	@Test
	public void unitsConvertThroughFU() {
		assertEquals(96, new INCH(1.0F).toPixI(96));
		assertEquals(new MM(25.4F), new INCH(1.0F));
		assertEquals(72, new PT(72.0F).toPixI(72));
		// 72 pixels at 72 per inch make one inch, which the test expects to equal OLDPIX(96).
		assertEquals(new OLDPIX(96), FU.valueOfPix(72, 72));
		assertEquals(0.394F, new MM(10.0F).toINCHValue4Scale3(), 0.0F);
		assertEquals(25.4F, new INCH(1.0F).toMMValue4Scale2(), 0.0F);
	}

	@Test
	public void arithmeticAndComparisons() {
		UNIT d = new MM(10.0F).subtract(new MM(12.5F));
		assertTrue(d.less_than_zero());
		assertEquals(new MM(-2.5F), d);
		assertTrue(UNIT.ZERO.add(d).subtract(d).equal_zero());
		assertEquals(new MM(3.0F), UNIT.max(new MM(1.0F), new MM(3.0F)));
	}
}
