/*
 * add spreads the elements of an FArray argument into the array, while simpleAdd appends the
 * FArray itself as one element.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FArrayTest {

	@Test
	public void addTakesTheValuesOfAnArraySimpleAddTheArray() {
		FArray inner = new FArray(new Object[]{"b", "c"});
		FArray flat = new FArray(new Object[]{"a"});
		flat.add(inner);
		FArray nested = new FArray(new Object[]{"a"});
		nested.simpleAdd(inner);
		assertEquals("[a,b,c]", flat.toString());
		// The inner array stays a single element, so the nested array has length 2.
		assertEquals(2, nested.length());
		assertEquals(inner, nested.elementAt(1));
	}
}
