/*
 * Checks that ListMap keeps keys in first-insertion order and that putting an existing key keeps
 * its place. It also checks that the indexed put replaces the key at that slot.
 */
package com.fr.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ListMapTest {

	@Test
	public void keepsOrderAndRenamesInPlace() {
		ListMap map = new ListMap();
		map.put("b", "1");
		map.put("a", "2");
		map.put("c", "3");
		// Since "b" already exists, its value becomes "4" but it stays first.
		map.put("b", "4");
		assertEquals(Arrays.asList(new Object[]{"b", "a", "c"}), new ArrayList(map.keySet()));
		assertEquals("2", map.getByIndex(1));

		// renaming "a" at its own index, as SAPTransferManager does
		map.put(map.indexOf("a"), "z", map.get("a"));
		assertEquals(Arrays.asList(new Object[]{"b", "z", "c"}), new ArrayList(map.keySet()));
		assertFalse(map.containsKey("a"));
		assertEquals("2", map.get("z"));
	}
}
