package com.fr.bi.cube.engine.index.base;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Whether a date group value meets a whole date, as the date relation of a BI table asks.
 */
public class DateKeyTest {

	private static DateKey key(int pos, int value) {
		DateKey key = new DateKey();
		key.set(pos, value);
		return key;
	}

	@Test
	public void aSeasonOrMonthMeetsAWholeDateOfThatSeasonOrMonth() {
		// 2020-05-10: the month is kept from 0, so May is 4, in the second season
		DateKey date = key(0, 2020);
		date.set(2, 4);
		date.set(4, 10);
		// Counting months from 0, season 2 spans months 3 to 5, so it holds May (4).
		assertTrue(key(1, 2).belongsToOrHasIntersection(2, date, 0));
		assertTrue(key(2, 4).belongsToOrHasIntersection(3, date, 0));
		// Season 3 and month 5 both lie outside May.
		assertFalse(key(1, 3).belongsToOrHasIntersection(2, date, 0));
		assertFalse(key(2, 5).belongsToOrHasIntersection(3, date, 0));
	}
}
