package com.fr.bi.cube.engine.result;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rows a summary tree takes in a BI table, and the copy shown when not all values are shown.
 */
public class NodeTest {

	/**
	 * A root with the given number of groups, each holding the given number of leaves.
	 */
	private static Node tree(int groups, int leavesEach) {
		Node root = new Node(null, null);
		for (int i = 0; i < groups; i++) {
			Node g = new Node(null, "g" + i);
			root.addChild(g);
			for (int j = 0; j < leavesEach; j++) {
				g.addChild(new Node(null, "v" + j));
			}
		}
		return root;
	}

	@Test
	public void onlyTenGroupsAreShownWhenNotAllValuesAre() {
		Node root = tree(12, 2);
		// each group: 2 leaves + its summary row; then the root's summary row
		assertEquals(12 * 3 + 1, root.getTotalLengthWithSumary(true));
		// Only the first ten groups count: 10 * 3 + 1 = 31.
		assertEquals(10 * 3 + 1, root.getTotalLengthWithSumary(false));
		Node shown = root.createTempShowNode();
		assertEquals(10, shown.getChildLength());
		// The copy keeps only those ten groups, so counting all of it gives 31 as well.
		assertEquals(10 * 3 + 1, shown.getTotalLengthWithSumary(true));
	}

	@Test
	public void leavesOfDifferentGroupsAreLinkedInTheShownCopy() {
		Node shown = tree(2, 2).createTempShowNode();
		Node lastOfFirst = shown.getChild(0).getLastChild();
		// In the copy, a group's last leaf links to the next group's first leaf, and the very last
		// leaf links to nothing.
		assertSame(shown.getChild(1).getFirstChild(), lastOfFirst.getSibling());
		assertNull(shown.getChild(1).getLastChild().getSibling());
	}
}
