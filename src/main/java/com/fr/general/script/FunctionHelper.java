package com.fr.general.script;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Helpers for the results of functions.
 */
public class FunctionHelper {

	private static final MathContext PRECISION = new MathContext(15);

	private FunctionHelper() {
	}

	/**
	 * The result of a calculation as a number, rounded to 15 significant digits, so that the
	 * noise of binary arithmetic goes (0.1 + 0.2 gives 0.3). Infinity and NaN stay as they are.
	 */
	public static Number asNumber(double d) {
		// BigDecimal cannot hold NaN or infinity, so these values skip the rounding.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return new Double(d);
		}
		// new BigDecimal(d) takes the exact binary value. Rounding it to 15 digits turns
		// 0.30000000000000004 into 0.300000000000000, which becomes 0.3 again as a double.
		return new Double(new BigDecimal(d).round(PRECISION).doubleValue());
	}
}
