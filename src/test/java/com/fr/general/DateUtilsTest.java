/*
 * Checks DateUtils: building dates whose month or day runs past its range, reading a time of day
 * alone, refusing text with trailing characters, differences in whole units, and the length of
 * February.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void monthAndDayRollOver() {
		// Months count from 1 and overflow carries into the year: month 25 of 2000 is 24 months
		// (two years) plus 1, so January 2002. Day 35 of March is 31 days plus 4, so April 4.
		assertEquals("2002-01-02", DateUtils.DATEFORMAT1.format(DateUtils.createDate(2000, 25, 2)));
		assertEquals("2000-04-04", DateUtils.DATEFORMAT1.format(DateUtils.createDate(2000, 3, 35)));
	}

	@Test
	public void timeAloneIsRead() {
		Calendar c = new GregorianCalendar();
		// A string with only a time gives a Date whose seconds and minutes are those of the
		// string.
		c.setTime(DateUtils.object2Date("15:36:25", false));
		assertEquals(25, c.get(Calendar.SECOND));
		assertEquals(36, c.get(Calendar.MINUTE));
	}

	@Test
	public void textMustBeADateThroughout() {
		// With true as the second argument, text that has characters after the date gives null
		// rather than a partly read date.
		assertNull(DateUtils.string2Date("2013-05-20abc", true));
		assertNull(DateUtils.object2Date("north", true));
		assertEquals(DateUtils.createDate(2013, 5, 20), DateUtils.string2Date("2013-05-20", true));
	}

	@Test
	public void differenceInWholeUnits() {
		Date start = DateUtils.createDate(2013, 1, 1);
		// 36 hours later: 1 whole day in "d" and 36 in "h". The reversed order gives -1 rather
		// than -2, so the part day is dropped toward zero.
		Date end = new Date(start.getTime() + 36L * 3600 * 1000);
		assertEquals(1, DateUtils.subtractDate(end, start, "d"));
		assertEquals(36, DateUtils.subtractDate(end, start, "h"));
		assertEquals(-1, DateUtils.subtractDate(start, end, "d"));
	}

	@Test
	public void februaryOfALeapYear() {
		// This method takes the 0-based Calendar month constants, unlike createDate's 1-based
		// months.
		assertEquals(29, DateUtils.getMonthMaxDays(2012, Calendar.FEBRUARY));
		assertEquals(28, DateUtils.getMonthMaxDays(2013, Calendar.FEBRUARY));
	}
}
