package com.fr.bi.cube.engine.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GroupValueIndexTest {

	/**
	 * Word i holds 64 rows, one per bit, so the index is given words.length * 64 rows.
	 */
	private static SmallGroupValueIndex small(long[] words) {
		SmallGroupValueIndex index = new SmallGroupValueIndex(words.length, words.length * 64);
		for (int i = 0; i < words.length; i++) {
			index.addValueByIndex(i, words[i]);
		}
		return index;
	}

	@Test
	public void combiningDenseIndexesCountsTheSelectedRows() {
		// one full word and 8 rows, one row and 2 rows
		assertEquals(72, small(new long[]{-1L, 0xFFL}).AND(small(new long[]{-1L, -1L})).get1PostionCount());
		// 1 sets one row of the first word, 6 sets two rows of the second: 3 rows in all.
		assertEquals(3, small(new long[]{1L, 0L}).OR(small(new long[]{0L, 6L})).get1PostionCount());
		assertEquals(3, SmallGroupValueIndex.Or(new SmallGroupValueIndex[]{small(new long[]{1L, 0L}),
				small(new long[]{0L, 6L})}).get1PostionCount());
		// mostly empty: the result is handed over in its sparse form
		long[] some = new long[16];
		// 7 sets three rows of the first word; the other 15 words stay empty.
		some[0] = 7L;
		assertEquals(3, small(some).AND(small(new long[]{-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L,
				-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L})).get1PostionCount());
	}

	@Test
	public void orOfSparseIndexesKeepsEveryRowOfTheLaterOnes() {
		LargeGroupValueIndex full = new LargeGroupValueIndex(new long[]{-1L, -1L, 0L}, 192, 64);
		LargeGroupValueIndex runs = new LargeGroupValueIndex(new long[]{1L, 2L, 3L}, 192, 188);
		// the last word of the second index is 3: rows 190 and 191
		assertTrue(LargeGroupValueIndex.ORLargeGroupValueIndexs(new LargeGroupValueIndex[]{full, runs}).isOneAt(191));
	}
}
