/*
 * Checks that ClusterShareInfo gives a later server the name of the first server that asked with
 * the same parameters while that entry is within its valid time. Otherwise the asking server gets
 * its own name.
 */
package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClusterShareInfoTest {

	private static Map params(String area) {
		Map map = new HashMap();
		map.put("area", area);
		return map;
	}

	@Test
	public void firstServerCalculatesTheSameParametersForTheOthers() {
		ClusterShareInfo info = new ClusterShareInfo();
		assertEquals("s1", info.getServiceName("s1", params("east"), 60000));
		assertEquals("s1", info.getServiceName("s2", params("east"), 60000));
		assertEquals("s2", info.getServiceName("s2", params("west"), 60000));
	}

	@Test
	public void serverIsNoLongerSharedAfterItsValidTime() throws Exception {
		ClusterShareInfo info = new ClusterShareInfo();
		assertEquals("s1", info.getServiceName("s1", params("east"), 0));
		// With a valid time of 0 ms, the 5 ms sleep ensures the entry of s1 has run out.
		Thread.sleep(5);
		assertEquals("s2", info.getServiceName("s2", params("east"), 60000));
	}
}
