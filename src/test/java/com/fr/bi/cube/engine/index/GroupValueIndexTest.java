package com.fr.bi.cube.engine.index;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GroupValueIndexTest {

	@Test
	public void orOfSparseIndexesKeepsEveryRowOfTheLaterOnes() {
		LargeGroupValueIndex full = new LargeGroupValueIndex(new long[]{-1L, -1L, 0L}, 192, 64);
		LargeGroupValueIndex runs = new LargeGroupValueIndex(new long[]{1L, 2L, 3L}, 192, 188);
		// the last word of the second index is 3: rows 190 and 191
		assertTrue(LargeGroupValueIndex.ORLargeGroupValueIndexs(new LargeGroupValueIndex[]{full, runs}).isOneAt(191));
	}
}
