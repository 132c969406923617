/*
 * Checks ComparatorUtils: numbers compare by value whatever their class, null sorts before any
 * value, strings compare as text, arrays are equal by their elements, and column names match
 * ignoring case.
 */
package com.fr.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ComparatorUtilsTest {

	@Test
	public void numbersCompareByValueWhateverTheirClass() {
		// Compared by value 2 < 10.0; as text "2" would sort after "10.0".
		assertTrue(ComparatorUtils.compare(new Integer(2), new Double(10.0)) < 0);
		assertTrue(ComparatorUtils.compare(new Long(3), new Integer(3)) == 0);
	}

	@Test
	public void nullComesFirst() {
		assertTrue(ComparatorUtils.compare(null, "a") < 0);
		assertTrue(ComparatorUtils.compare(new Date(0), null) > 0);
	}

	@Test
	public void versionsCompareAsText() {
		// As text the first difference is the third character, and '1' > '0' decides the result.
		assertTrue(ComparatorUtils.compare("7.1.0", "7.0.3") > 0);
	}

	@Test
	public void arraysAreEqualByTheirElements() {
		assertTrue(ComparatorUtils.equals(new byte[]{1, 2}, new byte[]{1, 2}));
		assertFalse(ComparatorUtils.equals(new byte[]{1, 2}, new byte[]{1}));
		// An empty array is not equal to null, although two nulls are equal.
		assertFalse(ComparatorUtils.equals(new byte[0], null));
		assertTrue(ComparatorUtils.equals(null, null));
	}

	@Test
	public void columnNamesMatchWhateverTheCase() {
		assertTrue(ComparatorUtils.tableDataColumnNameEquals("Name", "NAME"));
		assertFalse(ComparatorUtils.tableDataColumnNameEquals("Name", null));
	}
}
