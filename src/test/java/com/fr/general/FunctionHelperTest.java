/*
 * asNumber rounds away binary noise, so 0.1 + 0.2 (0.30000000000000004 as a double) gives 0.3.
 * 10^400, past the double range, stays positive infinity.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import com.fr.general.script.FunctionHelper;

import org.junit.Test;

public class FunctionHelperTest {

	@Test
	public void binaryNoiseIsRoundedAway() {
		assertEquals(new Double(0.3), FunctionHelper.asNumber(0.1 + 0.2));
		assertEquals(new Double(Double.POSITIVE_INFINITY), FunctionHelper.asNumber(Math.pow(10, 400)));
	}
}
