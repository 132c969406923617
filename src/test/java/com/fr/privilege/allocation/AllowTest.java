/*
 * Checks one view allocation of a template and one write allocation of a folder against relative
 * paths. The asserts expect 1 at or under an allocation, 2 for a folder above an allocated
 * template, and 0 elsewhere.
 */
package com.fr.privilege.allocation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AllowTest {

	@Test
	public void pathIsAllowedUnderAnAllocatedFolderAndPartlyAboveAnAllocatedTemplate() {
		Allocation allocation = new Allocation();
		allocation.addView(new FileFrag("/sales/q1.cpt", false));
		allocation.addWrite(new FileFrag("/forms/", false));
		Allow allow = new Allow(allocation);

		assertEquals(1, allow.allowView("sales/q1.cpt"));
		assertEquals(2, allow.allowView("sales"));
		assertEquals(0, allow.allowView("sales/q2.cpt"));
		// Sharing leading characters with an allocation is not enough: q1.cpt.bak and formsX both
		// get 0.
		assertEquals(0, allow.allowView("sales/q1.cpt.bak"));
		assertEquals(1, allow.allowWrite("forms/order.cpt"));
		assertEquals(0, allow.allowWrite("formsX/order.cpt"));
		assertEquals(0, allow.allowDesign("sales/q1.cpt"));
	}
}
