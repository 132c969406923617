/*
 * Checks DynamicUnitList, a list of lengths in which any index not set counts as the default. It
 * covers range sums, shifting on insert and remove, and conversion to a pixel list whose parts add
 * up to the rounded whole.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import org.junit.Test;

public class DynamicUnitListTest {

	@Test
	public void rangeCountsUnsetIndexesAtTheDefault() {
		DynamicUnitList list = new DynamicUnitList(FU.getInstance(10));
		list.set(2, FU.getInstance(100));
		assertEquals(3, list.size());
		// Indexes 0 to 3 are summed: 10 and 10 by default, 100 set at 2, and 10 at index 3, past
		// size, giving 130.
		assertEquals(10 + 10 + 100 + 10, list.getRangeValue(0, 4).toFU());
		// A reversed range gives the negated sum of indexes 1 and 2: -(10 + 100).
		assertEquals(-110, list.getRangeValue(3, 1).toFU());
		// From zero up to 2 covers indexes 0 and 1 only, both default.
		assertEquals(20, list.getRangeValueFromZero(2).toFU());
	}

	@Test
	public void insertAndRemoveShiftTheLaterLengths() {
		DynamicUnitList list = new DynamicUnitList(FU.getInstance(1), 3);
		list.set(1, FU.getInstance(5));
		// Inserting at 1 moves the 5 to index 2 and puts the default at 1; removing 0 then moves
		// it back to 1.
		list.insert(1);
		assertEquals(1, list.get(1).toFU());
		assertEquals(5, list.get(2).toFU());
		list.remove(0);
		assertEquals(5, list.get(1).toFU());
	}

	@Test
	public void pixelLengthsAddUpToTheRoundedTotal() {
		UNIT third = FU.getInstance(UNIT.FU_PER_INCH / 3);
		DynamicUnitList list = new DynamicUnitList(third, 9);
		DynamicPixList pix = list.toDynamicPixList();
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += pix.get(i, 100);
		}
		// Each index is a third of an inch; the nine per-index pixel counts at 100 dpi must add up
		// to the rounded pixel value of the whole range.
		assertEquals(list.getRangeValue(0, 9).toPixI(100), sum);
		// getElement(8) equals the total FU of all nine, so it holds the running total through
		// index 8.
		assertEquals(list.getRangeValue(0, 9).toFU(), pix.getElement(8));
		assertEquals(new OLDPIX(19).toPixI(96), new DynamicUnitList(new OLDPIX(19)).toDynamicPixList().get(4, 96));
	}
}
