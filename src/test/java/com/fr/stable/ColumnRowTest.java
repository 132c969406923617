/*
 * Checks that ColumnRow turns spreadsheet addresses into zero-based column and row indexes and
 * back. It also checks that text which is not a complete letters-then-digits address gives a
 * ColumnRow that validate rejects.
 */
package com.fr.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColumnRowTest {

	@Test
	public void addressesConvertBothWays() {
		ColumnRow cr = ColumnRow.valueOf("AB12");
		// Columns count like base-26 letters with no zero digit: A=0, Z=25 and AA=26, so AB is
		// 26+1=27. Row 12 is index 11.
		assertEquals(27, cr.getColumn());
		assertEquals(11, cr.getRow());
		assertEquals("AB12", cr.toString());
		assertEquals("Z1", ColumnRow.valueOf(25, 0).toString());
		assertEquals("AA1", ColumnRow.valueOf(26, 0).toString());
		assertEquals("ZZ3", ColumnRow.valueOf(701, 2).toString());
		assertEquals("AAA3", ColumnRow.valueOf(702, 2).toString());
		assertEquals(ColumnRow.valueOf(2, 2), ColumnRow.valueOf("$c$3"));
	}

	@Test
	public void textThatIsNoAddressIsNotValid() {
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("A0")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("12")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf("A1B")));
		assertFalse(ColumnRow.validate(ColumnRow.valueOf((String) null)));
		assertFalse(ColumnRow.validate(null));
		assertEquals("", ColumnRow.valueOf("A").toString());
		assertTrue(ColumnRow.validate(ColumnRow.valueOf("A1")));
	}
}
