/*
 * Drives a sort-rule list through adds, edits and a removal, then checks the JSON array: "a,b" was
 * added twice but is gone after one remove, the edit of "unknown" changes nothing, and "y,x" takes
 * the place of "x,y".
 */
package com.fr.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomRegManagerTest {

	@Test
	public void rulesAreAddedOnceEditedInPlaceAndRemoved() throws Exception {
		CustomRegManager manager = new CustomRegManager();
		manager.addSortReg("a,b");
		manager.addSortReg("x,y");
		manager.addSortReg("a,b");
		manager.editSortReg("x,y", "y,x");
		manager.editSortReg("unknown", "z");
		manager.addSortReg("c");
		manager.removeSortReg("a,b");
		assertEquals("[\"y,x\",\"c\"]", manager.createJSONArray().toString());
	}
}
