/*
 * Checks how Utils turns text into the smallest fitting number and prints numbers without needless
 * decimals, NaN and infinity included.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void textBecomesTheSmallestFittingNumber() {
		// Surrounding spaces are ignored; 12 fits an Integer, while 3000000000 exceeds
		// Integer.MAX_VALUE (2147483647) and becomes a Long.
		assertEquals(new Integer(12), Utils.string2Number(" 12 "));
		assertEquals(new Long(3000000000L), Utils.string2Number("3000000000"));
		assertEquals(new Double(12.5), Utils.string2Number("12.5"));
		assertNull(Utils.string2Number("12a"));
		// Text that is no plain number, NaN included, gives null rather than an exception.
		assertNull(Utils.string2Number("NaN"));
	}

	@Test
	public void numbersShowWithoutNeedlessDecimals() {
		assertEquals("3", Utils.objectToString(new Double(3.0)));
		assertEquals("0.1", Utils.objectToString(new Float(0.1f)));
		assertEquals("12345678901234567890", Utils.objectToString(new java.math.BigDecimal("1.2345678901234567890E19")));
		// 0.1 + 0.2 is 0.30000000000000004 as a double; the conversion shows it as 0.3.
		assertEquals("0.3", Utils.convertNumberStringToString(new Double(0.1 + 0.2), true));
		assertEquals("", Utils.objectToString(null));
	}

	@Test
	public void aFloatThatIsNoNumberShowsAsText() {
		assertEquals("NaN", Utils.objectToString(new Float(0f / 0f)));
		assertEquals("Infinity", Utils.objectToString(new Float(1f / 0f)));
	}

	@Test(expected = NumberFormatException.class)
	public void textThatIsNoNumberFailsWhenANumberIsRequired() {
		// With false as the second argument, "abc" raises the NumberFormatException the test
		// expects.
		Utils.objectToNumber("abc", false);
	}
}
