package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * Lengths in pixels, kept as the running totals (in FU) of a DynamicUnitList. A pixel length is the
 * difference of the two rounded totals around it, so the pixel lengths add up to the rounded total
 * without drift.
 */
public class DynamicPixList {
	private long[] cumulative;
	private UNIT defaultValue;

	public DynamicPixList(long[] cumulative, UNIT defaultValue) {
		// Null totals act as an empty list, and a null default acts as zero.
		this.cumulative = cumulative == null ? new long[0] : cumulative;
		this.defaultValue = defaultValue == null ? UNIT.ZERO : defaultValue;
	}

	/**
	 * @return 存放的个数
	 */
	public int getElementSize() {
		return cumulative.length;
	}

	/**
	 * @return 第0个到第index个(含)的长度之和, 单位FU
	 */
	public long getElement(int index) {
		if (cumulative.length == 0 || index < 0) {
			return 0;
		}
		if (index < cumulative.length) {
			return cumulative[index];
		}
		// Past the stored totals, each extra index adds one default length. With 3 totals, index 4
		// is cumulative[2] plus 2 defaults.
		return cumulative[cumulative.length - 1] + (index - cumulative.length + 1) * defaultValue.toFU();
	}

	/**
	 * @return 第index个长度在分辨率下的像素数
	 */
	public int get(int index, int resolution) {
		if (index < 0) {
			return 0;
		}
		if (index >= cumulative.length) {
			// Past the stored totals, the default length is rounded by itself, not through the
			// totals.
			return defaultValue.toPixI(resolution);
		}
		int end = FU.getInstance(cumulative[index]).toPixI(resolution);
		int start = index == 0 ? 0 : FU.getInstance(cumulative[index - 1]).toPixI(resolution);
		// The differences of the rounded totals telescope, so the pixels of indexes 0..n add up to
		// the rounded total at n.
		return end - start;
	}
}
